/*
 * Tells DiffUtil how the scanned-device list changed between two snapshots, treating a null list
 * as empty. Items match only by identity, and a matched row is redrawn when the old item's RSSI
 * level changed.
 */
package kr.fendenex.frd1600.ble_scan;

import android.support.v7.util.DiffUtil;

import java.util.List;

public class DeviceDiffCallback extends DiffUtil.Callback {
    private final List<DiscoveredBluetoothDevice> oldList;
    private final List<DiscoveredBluetoothDevice> newList;

    DeviceDiffCallback(final List<DiscoveredBluetoothDevice> oldDevices, final List<DiscoveredBluetoothDevice> newDevices) {
        this.oldList = oldDevices;
        this.newList = newDevices;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
        // Reference comparison: rows match only if both lists hold the same
        // DiscoveredBluetoothDevice instance, so updates must reuse these objects for rows to be
        // kept.
        return oldList.get(oldItemPosition) == newList.get(newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
        // Only the old item is checked; its RSSI-changed flag alone decides whether the row is
        // rebound.
        return !oldList.get(oldItemPosition).hasRssiLevelChanged();
    }
}
