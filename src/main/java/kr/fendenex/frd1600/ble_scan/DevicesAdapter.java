/*
 * Shows scanned devices in a RecyclerView. The constructor subscribes to DevicesLiveData for the
 * activity's lifecycle. Each emission is diffed against the current list, the list is replaced and
 * the updates are dispatched. Rows show a display name and a signal level image. Their connect
 * button passes the device to the listener set through setOnItemClickListener.
 */
package kr.fendenex.frd1600.ble_scan;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import kr.fendenex.frd1600.MainActivity;
import kr.fendenex.frd1600.R;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {
    private final MainActivity mContext;
    private OnItemClickListener mOnItemClickListener;
    private List<DiscoveredBluetoothDevice> mDevices;

    /**
     * The context must implement OnItemClickListener, or the cast throws ClassCastException; until
     * this is called, clicks are ignored.
     */
    public void setOnItemClickListener(Context context) {
        mOnItemClickListener = (OnItemClickListener) context;
    }

    public DevicesAdapter(final MainActivity mainActivity, final DevicesLiveData mDevicesLiveData) {
        this.mContext = mainActivity;
        // Stable ids come from getItemId, which hashes the device address.
        setHasStableIds(true);

        mDevicesLiveData.observe(mContext, devices -> {
            // The diff must be computed against the old mDevices before it is replaced. Move
            // detection is off, so reordered devices appear as removals and insertions.
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DeviceDiffCallback(mDevices, devices), false);
            mDevices = devices;
            result.dispatchUpdatesTo(this);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View viewItem = inflater.inflate(R.layout.adapter_item_find_device, parent, false);
        return new ViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final DiscoveredBluetoothDevice device = mDevices.get(position);

        final String name = device.getName();
        holder.deviceName.setText(name);
        // Names of at least 13 characters that start with either prefix are shown as the model
        // label plus characters 7 to 12; the length check keeps the substring in range. All other
        // names stay as reported.
        if (!TextUtils.isEmpty(name) && name.length() >= 13) {
            String prefix = name.substring(0, 6);
            if (prefix.equals("FR:F16")) {
                holder.deviceName.setText(String.format("FRD1600V2 / %s", name.substring(7, 13)));
            } else if (prefix.equals("FR:F6P")) {
                holder.deviceName.setText(String.format("FRD1600V2 / %s", name.substring(7, 13)));
            }
        }
        // Maps RSSI from -127 to 20 linearly onto 0 to 100. For example, -60 gives 67*100/147 ≈
        // 45.6, truncated to 45.
        int rssiLevel = (int) ((device.getRssi() + 127.0F) * 100.0F / 147.0F);
        holder.rssi.setImageLevel(rssiLevel);
    }

    @Override
    public int getItemCount() {
        return mDevices != null ? mDevices.size() : 0;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public long getItemId(final int position) {
        return mDevices.get(position).getAddress().hashCode();
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.device_name)
        TextView deviceName;
        TextView deviceAddress;
        AppCompatImageView rssi;

        private ViewHolder(final View itemView) {
            super(itemView);
            rssi = itemView.findViewById(R.id.ad_rssi);
            // rssi is looked up directly, while deviceName is filled in by ButterKnife from the
            // @BindView annotation.
            ButterKnife.bind(this, itemView);

            // The device is looked up at the holder's adapter position when clicked, not when
            // bound, so it follows list updates.
            itemView.findViewById(R.id.btn_connect).setOnClickListener(v -> {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(mDevices.get(getAdapterPosition()));
            });
        }
    }

    @FunctionalInterface
    public interface OnItemClickListener {
        void onItemClick(DiscoveredBluetoothDevice device);
    }
}
