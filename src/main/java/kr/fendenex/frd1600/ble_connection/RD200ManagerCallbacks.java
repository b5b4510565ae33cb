/*
 * Combines the Nordic connection callbacks with the measurement and log callbacks, so one listener
 * receives connection events and device data.
 */
package kr.fendenex.frd1600.ble_connection;

import kr.fendenex.frd1600.ble_connection.callback.FendeNexLogCallback;
import kr.fendenex.frd1600.ble_connection.callback.FendeNexMeasCallBack;

import no.nordicsemi.android.ble.BleManagerCallbacks;

public interface RD200ManagerCallbacks extends BleManagerCallbacks, FendeNexMeasCallBack, FendeNexLogCallback
{

}
