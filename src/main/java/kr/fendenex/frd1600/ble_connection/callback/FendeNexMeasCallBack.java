/*
 * Receives one parsed packet: count, odd/even flag and measurement values.
 */
package kr.fendenex.frd1600.ble_connection.callback;

import android.bluetooth.BluetoothDevice;

public interface FendeNexMeasCallBack {
    void onMeasStateChanged(BluetoothDevice device, int ODD_EVEN, int measLen, int maxlen, int[] bytes);
}
