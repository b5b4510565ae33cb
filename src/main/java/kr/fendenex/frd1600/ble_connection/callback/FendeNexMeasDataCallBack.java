/*
 * Parses each notification into 18 unsigned measurement values and passes them, with the count and
 * flag, to onMeasStateChanged. Packets that are too short or have a zero count go to
 * onInvalidDataReceived instead, and nothing is reported for them.
 */
package kr.fendenex.frd1600.ble_connection.callback;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class FendeNexMeasDataCallBack implements ProfileDataCallback, FendeNexMeasCallBack {
    private final static String TAG = "FendeNexMeasDataCallBack";
    private final static boolean D = false;

    @Override
    public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
        parse(device, data);
    }


    private void parse(@NonNull final BluetoothDevice device, @NonNull final Data data) {
        int cnt, i, ODD_EVEN;
        int[] measint = new int[18];

        // A packet needs at least 20 bytes; longer packets are accepted and their extra bytes are
        // ignored.
        if (data.size() < 2 + measint.length) {
            onInvalidDataReceived(device, data);
            return;
        }

        // byte 0: count, byte 1: odd/even flag, bytes 2..19: measurement values
        cnt = data.getIntValue(Data.FORMAT_UINT8, 0);
        ODD_EVEN = data.getIntValue(Data.FORMAT_UINT8, 1);
        // A zero count is rejected even when the packet is long enough.
        if (cnt == 0) {
            onInvalidDataReceived(device, data);
            return;
        }
        for (i = 0; i < 18; i++) {
            measint[i] = data.getIntValue(Data.FORMAT_UINT8, 2 + i);
        }
        // maxlen is always 18 here, matching the array length.
        onMeasStateChanged(device, ODD_EVEN, cnt, 18, measint);
    }
}
