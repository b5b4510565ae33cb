/*
 * Holds the scanner's flags and posts itself as its own value, so observers receive this same
 * object after each change and read the flags through its getters. Every mutator sets its flag and
 * then posts. Because postValue hands the value to the main thread, several posts in quick
 * succession can reach observers as one.
 */
package kr.fendenex.frd1600.ble_scan;

import android.arch.lifecycle.LiveData;

/**
 * The scanner's state: whether it scans, whether meters were found, and whether Bluetooth and
 * location are on. Every change posts the state again.
 */
public class ScannerStateLiveData extends LiveData<ScannerStateLiveData> {
    private boolean mScanningStarted;
    private boolean mHasRecords;
    private boolean mBluetoothEnabled;
    private boolean mLocationEnabled;

    ScannerStateLiveData(final boolean bluetoothEnabled, final boolean locationEnabled) {
        mBluetoothEnabled = bluetoothEnabled;
        mLocationEnabled = locationEnabled;
        // Posting from the constructor gives the first observer the initial Bluetooth and location
        // state without waiting for a change.
        postValue(this);
    }

    void refresh() {
        postValue(this);
    }

    void scanningStarted() {
        mScanningStarted = true;
        postValue(this);
    }

    void scanningStopped() {
        mScanningStarted = false;
        postValue(this);
    }

    void bluetoothEnabled() {
        mBluetoothEnabled = true;
        postValue(this);
    }

    void bluetoothDisabled() {
        mBluetoothEnabled = false;
        // Turning Bluetooth off also clears the records flag, as clearRecords does.
        mHasRecords = false;
        postValue(this);
    }

    void setLocationEnabled(final boolean enabled) {
        mLocationEnabled = enabled;
        postValue(this);
    }

    void recordFound() {
        mHasRecords = true;
        postValue(this);
    }

    void clearRecords() {
        mHasRecords = false;
        postValue(this);
    }

    public boolean isScanning() {
        return mScanningStarted;
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothEnabled;
    }
}
