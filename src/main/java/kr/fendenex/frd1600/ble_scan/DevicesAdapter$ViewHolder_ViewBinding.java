/*
 * Connects a DevicesAdapter.ViewHolder's deviceName field to the device_name view and clears it
 * again on unbind.
 */
package kr.fendenex.frd1600.ble_scan;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.fendenex.frd1600.R;

public final class DevicesAdapter$ViewHolder_ViewBinding implements Unbinder {
	private DevicesAdapter.ViewHolder target;

	public DevicesAdapter$ViewHolder_ViewBinding(DevicesAdapter.ViewHolder target, View source) {
		this.target = target;

		// Throws if the view is missing or is not a TextView.
		target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
	}

	@Override
	public void unbind() {
		DevicesAdapter.ViewHolder target = this.target;
		// A second unbind throws, because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.deviceName = null;
	}
}
