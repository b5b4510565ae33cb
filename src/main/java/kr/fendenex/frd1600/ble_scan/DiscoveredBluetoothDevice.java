package kr.fendenex.frd1600.ble_scan;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * One meter seen by the scanner. Later scan results for the same address update it.
 */
public class DiscoveredBluetoothDevice {
    private final BluetoothDevice mDevice;
    private ScanResult mLastScanResult;
    private int mPreviousRssiLevel = -1;

    DiscoveredBluetoothDevice(final ScanResult scanResult) {
        mDevice = scanResult.getDevice();
        update(scanResult);
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public String getName() {
        return mLastScanResult.getScanRecord().getDeviceName();
    }

    public int getRssi() {
        return mLastScanResult.getRssi();
    }

    ScanResult getScanResult() {
        return mLastScanResult;
    }

    /**
     * Whether the RSSI level, as DevicesAdapter shows it (0 to 100), changed with the last update.
     */
    public boolean hasRssiLevelChanged() {
        return rssiLevel(getRssi()) != mPreviousRssiLevel;
    }

    void update(final ScanResult scanResult) {
        if (mLastScanResult != null)
            mPreviousRssiLevel = rssiLevel(getRssi());
        mLastScanResult = scanResult;
    }

    private static int rssiLevel(final int rssi) {
        return (int) ((rssi + 127.0F) * 100.0F / 147.0F);
    }
}
