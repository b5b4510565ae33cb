/*
 * Collects log-download notifications into a fixed 80000-byte buffer and reports cumulative
 * progress after each packet. Once the expected byte count is reached, it hands the buffer on.
 * logDataNoSet must be called before each block to set the sizes and reset the buffer and counter.
 * logPercentInit resets the running percentage between downloads.
 */
package kr.fendenex.frd1600.ble_connection.callback;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;
import android.util.Log;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class FendeNexLogDataCallBack implements ProfileDataCallback, FendeNexLogCallback {
    byte[] LogRawData = new byte[80000];

    int LogRecByte;
    int RecByteSize;
    int RecPacketSize;
    int maxPageNo;
    boolean flagLogData = false;

    /**
     * Percentage reached at the end of the previous block; each new block's progress is added on
     * top of it.
     */
    float lastPercent = 0;

    public void logPercentInit() {
        lastPercent = 0;
    }

    public void logDataNoSet(int newPageNo, int ByteSize) {
        Log.e("FendeNexLogDataCallBack", "logDataNoSet: " + ByteSize);
        maxPageNo = newPageNo;
        LogRawData = new byte[80000];
        flagLogData = true;
        LogRecByte = 0;
        RecByteSize = ByteSize;
        RecPacketSize = RecByteSize;
        // The packet size is the byte size plus its remainder modulo 20, so 105 gives 110. It
        // serves only as the progress divisor; completion is checked against RecByteSize.
        RecPacketSize += RecByteSize % 20;
    }

    @Override
    public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
        float percent;
        Log.e("FendeNexLogDataCallBack", "onDataReceived, LogRecByte : " + LogRecByte + ", RecByteSize: " + RecByteSize + ", data: " + data);
        if (data.size() == 0) {
            onInvalidDataReceived(device, data);
            return;
        }
        byte[] tempbyte = data.getValue();

        // Copies at most 20 bytes, limited by the packet length and the space left in the buffer.
        // Once the buffer is full, nothing more is copied.
        int copyLength = Math.min(20, Math.min(tempbyte.length, LogRawData.length - LogRecByte));
        if (copyLength > 0) {
            System.arraycopy(tempbyte, 0, LogRawData, LogRecByte, copyLength);
        }
        // The counter always advances by 20, even for shorter packets, so it counts packets times
        // 20 rather than bytes copied.
        LogRecByte += 20;

        // The net result is LogRecByte*100/(RecPacketSize*maxPageNo*3) + lastPercent. For example,
        // RecPacketSize 100, maxPageNo 2 and LogRecByte 100 add 16.67. Because the math is done in
        // float, maxPageNo 0 gives infinity instead of an exception.
        percent = (float) LogRecByte * 1000;
        percent /= (float) RecPacketSize * 100;
        percent = percent * 10f;
        percent = percent / (float) (maxPageNo * 3);
        percent = percent + lastPercent;
        onLogDataReceivePercent(percent);

        // The whole 80000-byte buffer is delivered, unfilled tail included. Any later packet
        // before the next logDataNoSet also passes this check and delivers the buffer again.
        if (LogRecByte >= RecByteSize) {
            lastPercent = percent;
            Log.e("FendeNexLogDataCallBack", "onCharacteristicNotified mLOG end, " + lastPercent);
            onLogStateChanged(LogRawData);
        }
    }
}
