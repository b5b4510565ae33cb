/*
 * Receives log download progress and the finished log buffer.
 */
package kr.fendenex.frd1600.ble_connection.callback;

public interface FendeNexLogCallback {
    void onLogDataReceivePercent(float percent);

    void onLogStateChanged(byte[] lbyte);
}
