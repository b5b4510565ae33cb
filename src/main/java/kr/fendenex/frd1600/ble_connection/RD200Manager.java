/*
 * Talks to a device exposing one custom GATT service, through the Nordic BLE library. During
 * discovery, isRequiredServiceSupported caches the control, measurement and log characteristics.
 * initialize then attaches notification handlers that forward data to the RD200ManagerCallbacks
 * listener, and enables both notification streams. The send methods write frames to the control
 * characteristic and do nothing while it is null, both before discovery and after
 * onDeviceDisconnected clears it. Library log messages go to the LogSession given to setLogger.
 */
package kr.fendenex.frd1600.ble_connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

import kr.fendenex.frd1600.Utils;
import kr.fendenex.frd1600.ble_connection.callback.FendeNexLogDataCallBack;
import kr.fendenex.frd1600.ble_connection.callback.FendeNexMeasDataCallBack;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.LogSession;
import no.nordicsemi.android.log.Logger;

/**
 * Nordic BLE manager for one custom service. Commands go out on the control characteristic, and
 * measurement and log data arrive as notifications that are passed on to callbacks.
 */
public class RD200Manager extends BleManager<RD200ManagerCallbacks>
{
	private static final boolean D = true;
	private static final String TAG = "RD200Manager";

	/** Bluetooth UUID of the device service */
	public final static UUID LBS_UUID_SERVICE = UUID.fromString("00001523-1212-efde-1523-785feabcd123");
	/** UUID of the control (write) characteristic */
	private final static UUID LBS_UUID_CONTROL = UUID.fromString("00001524-1212-efde-1523-785feabcd123");
	/** UUID of the measurement (notify) characteristic */
	private final static UUID LBS_UUID_MEAS = UUID.fromString("00001525-1212-efde-1523-785feabcd123");
	/** UUID of the log (notify) characteristic */
	private final static UUID LBS_UUID_LOG = UUID.fromString("00001526-1212-efde-1523-785feabcd123");

	/**
	 * Set during service discovery and nulled on disconnect; a null control characteristic is the
	 * only connection check the send methods make.
	 */
	private BluetoothGattCharacteristic mCTL_Characteristic, mMEAS_Characteristic, mLOG_Characteristic;
	private LogSession mLogSession;

	private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {
		@Override
		protected void initialize() {
			super.initialize();

			// Measurement notifications are parsed by FendeNexMeasDataCallBack and passed straight
			// to the listener with the same arguments.
			setNotificationCallback(mMEAS_Characteristic).with(new FendeNexMeasDataCallBack(){
				@Override
				public void onMeasStateChanged(BluetoothDevice device, int ODD_EVEN, int measLen, int maxlen, int[] bytes) {
					Log.e(TAG,"mGattCallback - FendeNexMeasDataCallBack onMeasStateChanged : " + bytes);

					callbacks.onMeasStateChanged(device, ODD_EVEN, measLen, maxlen, bytes);
				}
			});


			// Each enable request is queued behind earlier operations; the handler is attached
			// first, so data arriving once notifications start has a receiver.
			enableNotifications(mMEAS_Characteristic).enqueue();

			setNotificationCallback(mLOG_Characteristic).with(mFendeNexLogDataCallBack);
			enableNotifications(mLOG_Characteristic).enqueue();
		}

		@Override
		protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {

			final BluetoothGattService service = gatt.getService(LBS_UUID_SERVICE);


			Log.e(TAG,"isRequiredServiceSupported : " + gatt + ",  service : " + service);

			if (service != null) {
				mCTL_Characteristic = service.getCharacteristic(LBS_UUID_CONTROL);

				mMEAS_Characteristic = service.getCharacteristic(LBS_UUID_MEAS);

				mLOG_Characteristic = service.getCharacteristic(LBS_UUID_LOG);

			}

			// Requires the plain write property, so a control characteristic offering only
			// write-without-response fails the check and the device counts as unsupported.
			boolean writeRequest = false;
			if (mCTL_Characteristic != null) {
				final int rxProperties = mCTL_Characteristic.getProperties();
				writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
			}

			// All three characteristics must be present. When the service itself is missing the
			// fields keep their prior values, which are null after a disconnect.
			return mMEAS_Characteristic != null &&
					mLOG_Characteristic != null &&
					writeRequest;
		}

		@Override
		protected boolean isOptionalServiceSupported(final BluetoothGatt gatt) {
			return super.isOptionalServiceSupported(gatt);
		}

		@Override
		protected void onDeviceReady() {
			super.onDeviceReady();
		}

		@Override
		protected void onManagerReady() {
			super.onManagerReady();
		}

		@Override
		protected void onDeviceDisconnected() {

			Log.e(TAG,"onDeviceDisconnected");

			// Clearing these makes every send call return early until the next discovery.
			mCTL_Characteristic = null;
			mMEAS_Characteristic = null;
			mLOG_Characteristic = null;
		}
	};

	public RD200Manager(final Context context) {
		super(context);
	}

	@Override
	protected BleManagerGattCallback getGattCallback() {
		return mGattCallback;
	}

	public void setLogger(final LogSession session) {
		mLogSession = session;
		Logger.log(mLogSession, LogContract.Log.Level.INFO, "f");
	}

	/**
	 * Sends a 20-byte frame: byte 0 is the low 8 bits of cmd, byte 1 is the fixed value 0x11, and
	 * the rest are zero.
	 */
	public void send(int cmd) {
		// Are we connected?
		if (mCTL_Characteristic == null)
			return;

		byte[] data = new byte[20];
		data[0] = (byte)cmd;

		data[1] = (byte)0x11;

		for(int i=2; i<data.length; i++)
		{
			data[i] = 0x00;
		}

		Log.e(TAG,"send : "+ Utils.byteArrayToHex(cmd));

		// split() lets the library break data longer than the negotiated MTU into several writes;
		// a 20-byte frame fits the default 23-byte MTU in one packet.
		writeCharacteristic(mCTL_Characteristic, data).split()
				.with((device, data1) -> log(Log.DEBUG, data1.size() + " bytes were sent"))
				.done(device -> log(LogContract.Log.Level.APPLICATION, "Device name set to \"" + data + "\""))
				.fail((device, status) -> log(Log.WARN, "Failed to change device name"))
				.enqueue();
	}

	/**
	 * Writes the caller's bytes unchanged, with no command header added.
	 */
	public void sendForArray(byte[] data) {
		// Are we connected?
		if (mCTL_Characteristic == null)
			return;

		writeCharacteristic(mCTL_Characteristic, data).split()
				.with((device, data1) -> log(Log.DEBUG, data1.size() + " bytes were sent"))
				.done(device -> log(LogContract.Log.Level.APPLICATION, "Device name set to \"" + data + "\""))
				.fail((device, status) -> log(Log.WARN, "Failed to change device name"))
				.enqueue();
	}
	/**
	 * Builds the same two-byte header as send(int) and copies sizechar bytes of data after it.
	 * sizechar must be at most 18 and data at least that long, or the copy throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void send(int cmd, byte sizechar, byte[] data){
		if(mCTL_Characteristic == null)
			return;
		byte buffer[] = new byte[20];
		buffer[0] = (byte) cmd;
		buffer[1] = (byte) 0x11;
		for(int i =2; i < sizechar + 2; i++){
			buffer[i] = data[i-2];
		}
		// Bytes after the payload are zero-filled, so a sizechar of 3 leaves bytes 5 to 19 at
		// zero.
		for(int i = sizechar + 2; i<buffer.length;i++){
			buffer[i] = (byte) 0x00;
		}
		Log.e(TAG,"send : "+Utils.byteArrayToHex(cmd));

		writeCharacteristic(mCTL_Characteristic,buffer).split()
				.with((device, data1) -> log(Log.DEBUG, data1.size() + " bytes were sent"))
				.done(device -> log(LogContract.Log.Level.APPLICATION, "Device name set to \"" + buffer + "\""))
				.fail((device, status) -> log(Log.WARN, "Failed to change device name"))
				.enqueue();
	}



	/**
	 * Handler for log notifications, attached in initialize; it forwards progress percentages and
	 * each received log block to the listener.
	 */
	public final FendeNexLogDataCallBack mFendeNexLogDataCallBack = new FendeNexLogDataCallBack(){
		@Override
		public void onLogDataReceivePercent(float percent) {
			callbacks.onLogDataReceivePercent(percent);
		}

		@Override
		public void onLogStateChanged(byte[] log_data) {
			Log.e(TAG,"mGattCallback - FendeNexLargeDataCallback onLogStateChanged : " + log_data);
			callbacks.onLogStateChanged(log_data);
		}
	};


	@Override
	public void log(final int priority, final String message) {
		// Android priority values are mapped to LogContract levels for the session given to
		// setLogger.
		Logger.log(mLogSession, LogContract.Log.Level.fromPriority(priority), message);
	}
}
