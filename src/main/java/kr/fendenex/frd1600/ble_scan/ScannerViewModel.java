package kr.fendenex.frd1600.ble_scan;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kr.fendenex.frd1600.Utils;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * The ScannerViewModel class stays active as long as the scanner activity is visible (is not destroyed).
 * In case of configuration change it survives orientation change. Thanks to that it stores the list
 * of devices available in the current configuration (or rather scanner fragment instance) and the
 * state of the scanner.
 * To start scanning call method {@link #startScan(boolean)}. When you no longer want to have scan running
 * call {@link #refresh()}.
 */
public class ScannerViewModel extends AndroidViewModel {
    // Filters
    private final static String PREFS_FILTER_UUID_REQUIRED = "filter_uuid";
    private final static String PREFS_FILTER_NEARBY_ONLY = "filter_nearby";
	private final SharedPreferences mPreferences;
    private final ScannerStateLiveData mScannerStateLiveData;
    private final DevicesLiveData mDevicesLiveData;
    ArrayList<String> mDeviceSnList;
    int mDeviceNo;
    int type = 0;
    /**
     * Scanner callback object. Only devices whose advertised name starts with "FR:F16" or "FR:F6P"
     * are added to the devices list.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            // Reached only when a result arrives while location is reported as required but
            // disabled.
            if (Utils.isLocationRequired(getApplication()) && !Utils.isLocationEnabled(getApplication()))
                Utils.markLocationNotRequired(getApplication());
            boolean deviceFound = false;
			final String deviceName = result.getScanRecord().getDeviceName();

			// The length check keeps substring(0, 6) from throwing on short names. Null or empty
			// names are skipped, so the device is never listed.
			if (!TextUtils.isEmpty(deviceName) && deviceName.length() >= 6) {
				if (deviceName.substring(0, 6).equals("FR:F16")) {
					// The return value of deviceDiscovered alone decides whether the list is
					// re-filtered and the scanner state told a record was found.
					deviceFound = mDevicesLiveData.deviceDiscovered(result);
					Log.e("scan model", "onBatchScanResults, " + deviceFound + ", name : " + result.getDevice().getName());

				} else if (deviceName.substring(0, 6).equals("FR:F6P")) {
					deviceFound = mDevicesLiveData.deviceDiscovered(result);
					Log.e("scan model", "onBatchScanResults, " + deviceFound + ", name : " + result.getDevice().getName());
				}
			}
            // Filtering and notifying happen only when deviceDiscovered returned true, not for
            // every result.
            if (deviceFound) {
                mDevicesLiveData.applyFilter();
                mScannerStateLiveData.recordFound();
            }
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            if (Utils.isLocationRequired(getApplication()) && !Utils.isLocationEnabled(getApplication()))
                Utils.markLocationNotRequired(getApplication());
            boolean deviceFound = false;

			for (final ScanResult result : results) {
				final String deviceName = result.getScanRecord().getDeviceName();

				if (!TextUtils.isEmpty(deviceName) && deviceName.length() >= 6) {
					if (deviceName.substring(0, 6).equals("FR:F16")) {
						// deviceDiscovered comes first so it runs for every result. Put after a
						// true deviceFound, the || would skip it. The OR also stops a later false
						// from clearing an earlier true.
						deviceFound = mDevicesLiveData.deviceDiscovered(result) || deviceFound;
						Log.e("scan model", "onBatchScanResults, " + deviceFound + ", name : " + result.getDevice().getName());

					} else if (deviceName.substring(0, 6).equals("FR:F6P")) {
						deviceFound = mDevicesLiveData.deviceDiscovered(result) || deviceFound;
						Log.e("scan model", "onBatchScanResults, " + deviceFound + ", name : " + result.getDevice().getName());
					}
				}
			}


            // Filtering and notifying run once per batch, not once per result.
            if (deviceFound) {
                mDevicesLiveData.applyFilter();
                mScannerStateLiveData.recordFound();
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            // On failure only the state changes. The scan is not restarted here.
            mScannerStateLiveData.scanningStopped();
        }
    };

	/**
	 * Filter settings are read from preferences before DevicesLiveData is built, so a recreated
	 * model starts with the last saved choices.
	 */
	public ScannerViewModel(final Application application) {
        super(application);

        // The filters are kept in the default Shared Preferences so they survive orientation change.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(application);
        final boolean filterUuidRequired = isUuidFilterEnabled();
        final boolean filterNearbyOnly = isNearbyFilterEnabled();

        mScannerStateLiveData = new ScannerStateLiveData(Utils.isBleEnabled(), Utils.isLocationEnabled(application));
        mDevicesLiveData = new DevicesLiveData(filterUuidRequired, filterNearbyOnly);

        // Receivers registered here are unregistered in onCleared. Both places must use the same
        // Marshmallow check.
        registerBroadcastReceivers(application);
    }

    /**
     * Returns the devices list observable LiveData.
     *
     * @return the devices list live data
     */
    public DevicesLiveData getDevices() {
        return mDevicesLiveData;
    }

    /**
     * Returns the scanner state live data. This can be observed to see whether the scanner is scanning or not.
     * The same object is used to post information about Bluetooth and Location state (enabled/disabled).
     *
     * @return the scanner state live data
     */
    public ScannerStateLiveData getScannerState() {
        return mScannerStateLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Must mirror registerBroadcastReceivers. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getApplication().unregisterReceiver(mBluetoothStateBroadcastReceiver);
        if (Utils.isMarshmallowOrAbove()) {
            getApplication().unregisterReceiver(mLocationProviderChangedReceiver);
        }
    }

    /**
     * Returns <code>true</code> if devices list should have only devices with the required service.
     * By default this filter is enabled in the settings.
     *
     * @return <code>true</code> if only devices with the required service should be shown, <code>false</code> otherwise
     */
    public boolean isUuidFilterEnabled() {
        // Defaults to true when the preference was never written.
        return mPreferences.getBoolean(PREFS_FILTER_UUID_REQUIRED, true);
    }

    /**
     * Returns <code>true</code> if only devices with high RSSI should be shown. Default value is read from
     * application settings (default is <code>false</code>).
     *
     * @return <code>true</code> to show only nearby devices
     */
    public boolean isNearbyFilterEnabled() {
        return mPreferences.getBoolean(PREFS_FILTER_NEARBY_ONLY, false);
    }

    /**
     * Call this method when the user decides to not to scan more.
     * This resets the scanner state live data.
     */
    public void refresh() {
        mScannerStateLiveData.refresh();
    }

    /**
     * Enables or disables filtering devices that does not have required UUID in the advertising packet.
     *
     * @param filterUuidRequired <code>true</code> to filter out devices without required UUID
     */
    public void filterByUuid(final boolean filterUuidRequired) {
        // apply() writes the preference asynchronously. The in-memory filter is updated right away
        // below.
        mPreferences.edit().putBoolean(PREFS_FILTER_UUID_REQUIRED, filterUuidRequired).apply();

        // recordFound when the devices list reports true, otherwise the records are cleared.
        if (mDevicesLiveData.filterByUuid(filterUuidRequired))
            mScannerStateLiveData.recordFound();
        else
            mScannerStateLiveData.clearRecords();
    }

    /**
     * Enables or disables filtering devices based on the distance (RSSI).
     *
     * @param filterNearbyOnly <code>true</code> to show only nearby (closest) devices
     */
    public void filterByDistance(final boolean filterNearbyOnly) {
        // Same pattern as filterByUuid, for the RSSI filter.
        mPreferences.edit().putBoolean(PREFS_FILTER_NEARBY_ONLY, filterNearbyOnly).apply();

        if (mDevicesLiveData.filterByDistance(filterNearbyOnly))
            mScannerStateLiveData.recordFound();
        else
            mScannerStateLiveData.clearRecords();
    }

    /**
     * Start scanning for Bluetooth devices.
     *
     * @param realTime <code>true</code> to report results without delay, <code>false</code> to batch them every second
     */
    public void startScan(final boolean realTime) {
        // Guards against starting a second scan with the same callback while one is running.
        if (mScannerStateLiveData.isScanning()) {
            return;
        }

        // 0 delivers each result to onScanResult. 1000 ms delivers them in groups to
        // onBatchScanResults.
        final int delay = realTime ? 0 : 1000;

        // Scanning settings
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(delay)
                .setUseHardwareBatchingIfSupported(false)
                .build();

        // A service filter is built but not passed to the scanner; the scan itself is unfiltered
        final ParcelUuid uuid = ParcelUuid.fromString("00001523-1212-efde-1523-785feabcd123");
        final List<ScanFilter> filters = new ArrayList<>();
        filters.add(new ScanFilter.Builder().setServiceUuid(uuid).build());

        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // With null filters every advertiser is reported. Only the name-prefix check in
        // scanCallback limits the list.
        scanner.startScan(null, settings, scanCallback);
        mScannerStateLiveData.scanningStarted();
    }

    /**
     * Stop scanning for bluetooth devices.
     */
    public void stopScan() {
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        try {
            scanner.stopScan(scanCallback);
            // Skipped if stopScan throws, so the state then still reads as scanning.
            mScannerStateLiveData.scanningStopped();
        } catch (Exception e) {
            // It may happen that Bluetooth adapter is turned off just before we stop scanning.
        }
    }

    private void registerBroadcastReceivers(final Application application) {
        application.registerReceiver(mBluetoothStateBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        if (Utils.isMarshmallowOrAbove()) {
            // Location mode changes are only listened for on Marshmallow and above.
            application.registerReceiver(mLocationProviderChangedReceiver, new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
        }
    }

    private final BroadcastReceiver mLocationProviderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final boolean enabled = Utils.isLocationEnabled(context);
            mScannerStateLiveData.setLocationEnabled(enabled);
        }
    };

    private final BroadcastReceiver mBluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing extra is read as STATE_OFF.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            final int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);

            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    mScannerStateLiveData.bluetoothEnabled();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_OFF:
                    // Acts only when leaving an on or turning-on state. A TURNING_OFF followed by
                    // OFF therefore stops the scan once, not twice.
                    if (previousState != BluetoothAdapter.STATE_TURNING_OFF && previousState != BluetoothAdapter.STATE_OFF) {
                        stopScan();
                        mScannerStateLiveData.bluetoothDisabled();
                    }
                    break;
            }
        }
    };
}
