package kr.fendenex.frd1600.ble_scan;

import android.arch.lifecycle.LiveData;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

import kr.fendenex.frd1600.ble_connection.RD200Manager;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * The list of discovered meters that pass the filters. Each posted list is a new list holding the
 * same device objects, so DiffUtil can compare the old list with the new one.
 */
public class DevicesLiveData extends LiveData<List<DiscoveredBluetoothDevice>> {
    private static final ParcelUuid FILTER_UUID = new ParcelUuid(RD200Manager.LBS_UUID_SERVICE);
    /** Devices at or below this RSSI [dBm] are hidden by the nearby filter. */
    private static final int FILTER_RSSI = -50;

    private final List<DiscoveredBluetoothDevice> mDevices = new ArrayList<>();
    private boolean mFilterUuidRequired;
    private boolean mFilterNearbyOnly;

    DevicesLiveData(final boolean filterUuidRequired, final boolean filterNearbyOnly) {
        mFilterUuidRequired = filterUuidRequired;
        mFilterNearbyOnly = filterNearbyOnly;
    }

    boolean filterByUuid(final boolean uuidRequired) {
        mFilterUuidRequired = uuidRequired;
        return applyFilter();
    }

    boolean filterByDistance(final boolean nearbyOnly) {
        mFilterNearbyOnly = nearbyOnly;
        return applyFilter();
    }

    /**
     * Adds a new device, or updates the known one with the same address.
     *
     * @return true when the list must be refreshed: a new device, or a changed RSSI level
     */
    boolean deviceDiscovered(final ScanResult result) {
        for (final DiscoveredBluetoothDevice device : mDevices) {
            if (device.getAddress().equals(result.getDevice().getAddress())) {
                device.update(result);
                return device.hasRssiLevelChanged();
            }
        }
        mDevices.add(new DiscoveredBluetoothDevice(result));
        return true;
    }

    /**
     * Posts the devices that pass the filters.
     *
     * @return true when that list is not empty
     */
    boolean applyFilter() {
        final List<DiscoveredBluetoothDevice> devices = new ArrayList<>();
        for (final DiscoveredBluetoothDevice device : mDevices) {
            if (matchesUuidFilter(device.getScanResult()) && (!mFilterNearbyOnly || device.getRssi() > FILTER_RSSI))
                devices.add(device);
        }
        postValue(devices);
        return !devices.isEmpty();
    }

    private boolean matchesUuidFilter(final ScanResult result) {
        if (!mFilterUuidRequired)
            return true;
        final ScanRecord record = result.getScanRecord();
        return record.getServiceUuids() != null && record.getServiceUuids().contains(FILTER_UUID);
    }
}
