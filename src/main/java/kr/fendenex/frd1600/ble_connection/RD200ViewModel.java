/*
 * Bridges the RD200Manager BLE connection to the UI through LiveData. The constructor registers
 * this object as the manager's callback target. Connection events then post state text, a
 * connected flag, a support flag and a ready signal. Data events post measurement lists, log bytes
 * and download percentages. In the other direction, the UI drives the manager through connect,
 * reconnect, disconnect and the dataSend overloads. Before a log download it calls logDataNoSet,
 * and between downloads it calls logPercentInit. All updates use postValue, which queues them to
 * the main thread, so the callbacks may run on any thread.
 */
package kr.fendenex.frd1600.ble_connection;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kr.fendenex.frd1600.R;
import kr.fendenex.frd1600.ble_scan.DiscoveredBluetoothDevice;

import no.nordicsemi.android.log.LogSession;
import no.nordicsemi.android.log.Logger;

public class RD200ViewModel extends AndroidViewModel implements RD200ManagerCallbacks {
    private static final String TAG = "RD200ViewModel";
    private final static boolean D = true;
    /**
     * Human-readable state text from string resources, posted at the connecting,
     * services-discovered, initializing and ready steps.
     */
    private final MutableLiveData<String> mConnectionState;
    private final MutableLiveData<Boolean> mIsConnected = new MutableLiveData<>();
    /**
     * Set to true when the manager reports the device ready, and to false when it reports the
     * device not supported.
     */
    private final SingleLiveEvent<Boolean> mIsSupported = new SingleLiveEvent<>();
    /**
     * Carries no value; posting null only tells observers that initialization finished.
     */
    private final MutableLiveData<Void> mOnDeviceReady = new MutableLiveData<>();
    private final MutableLiveData<List<Integer>> mRecCMD = new MutableLiveData<>();
    /**
     * Each list is [measLen, maxlen, then maxlen values], as built in onMeasStateChanged.
     */
    private final MutableLiveData<List<Integer>> mRecBleData = new MutableLiveData<>();
    private final MutableLiveData<List<Byte>> mRecLogData = new MutableLiveData<>();
    private final MutableLiveData<Float> mLogPercnet = new MutableLiveData<>();

    private final RD200Manager mRD200Manager;
    /**
     * Device chosen by connect; non-null means a connection was requested, and disconnect sets it
     * back to null.
     */
    private BluetoothDevice mDevice;

    public RD200ViewModel(@NonNull final Application application) {
        super(application);

        mConnectionState = new MutableLiveData<>();
        mRD200Manager = new RD200Manager(application);
        mRD200Manager.setGattCallbacks(this);
    }

    public LiveData<Void> isDeviceReady() {
        return mOnDeviceReady;
    }

    public LiveData<String> getConnectionState() {
        return mConnectionState;
    }

    public LiveData<Boolean> isConnected() {
        return mIsConnected;
    }

    public LiveData<List<Integer>> getRecCMD() {
        return mRecCMD;
    }

    public LiveData<List<Integer>> getRecBleData() {
        return mRecBleData;
    }

    public LiveData<List<Byte>> getRecLogData() {
        return mRecLogData;
    }

    public LiveData<Boolean> isSupported() {
        return mIsSupported;
    }

    public LiveData<Float> getLogPercnet() {
        return mLogPercnet;
    }

    public void connect(@NonNull final DiscoveredBluetoothDevice device) {
        // Connect only once, even if called again
        if (mDevice == null) {
            mDevice = device.getDevice();
            // The log session, tagged with the device address and name, is handed to the manager
            // before the connection is queued, so the connection attempt is logged into it.
            final LogSession logSession = Logger.newSession(getApplication(), null, device.getAddress(), device.getName());
            mRD200Manager.setLogger(logSession);
            reconnect();
        }
    }

    /**
     * Reconnects to previously connected device.
     * If the device was not previously connected, nothing happens.
     */
    public void reconnect() {
        if (mDevice != null) {
            // Queues a direct connection without auto-connect, which the manager retries up to 3
            // times with 100 ms between attempts. The result arrives later through the callbacks
            // below.
            mRD200Manager.connect(mDevice)
                    .retry(3, 100)
                    .useAutoConnect(false)
                    .enqueue();
        }
    }

    /**
     * Disconnects from the device.
     */
    public void disconnect() {
        // Clearing the device first lets a later connect call pick a new device; until then,
        // reconnect does nothing.
        mDevice = null;
        mRD200Manager.disconnect().enqueue();
    }

    public void dataSend(int cmd) {
        // The three overloads only forward to the manager: a bare command, a command with a size
        // byte and arguments, or a raw byte array.
        mRD200Manager.send(cmd);
    }

    public void dataSend(int cmd, byte sizechar, byte[] args) {
        mRD200Manager.send(cmd, sizechar, args);
    }

    public void dataSend(byte[] data) {
        mRD200Manager.sendForArray(data);
    }

    public void logPercentInit() {
        // Resets the cumulative percentage held by the manager's log callback, so the next
        // download's progress starts again from 0.
        mRD200Manager.mFendeNexLogDataCallBack.logPercentInit();
    }

    public void logDataNoSet(int maxPageNo, int byteSize) {
        // Must come before a log block arrives. It sets the expected byte and page counts and
        // resets the receive buffer and counter that progress is computed from.
        mRD200Manager.mFendeNexLogDataCallBack.logDataNoSet(maxPageNo, byteSize);
    }
    /*
     * The onCleared() callback indicates that the ViewModel is not going to be used
     * and is going to be destroyed.
     */

    @Override
    protected void onCleared() {
        super.onCleared();
        Log.d(TAG, "onCleared");
        // Disconnect from the device.
        if (mRD200Manager.isConnected()) disconnect();
    }

    @Override
    public void onDeviceConnecting(@NonNull final BluetoothDevice device) {
        if (D) Log.d(TAG, "onDeviceConnecting :" + device);
        mConnectionState.postValue(getApplication().getString(R.string.state_connecting));
    }

    @Override
    public void onDeviceConnected(@NonNull final BluetoothDevice device) {
        if (D) Log.d(TAG, "onDeviceConnected :" + device);
        mIsConnected.postValue(true);
        mConnectionState.postValue(getApplication().getString(R.string.state_discovering_services));
    }

    @Override
    public void onServicesDiscovered(@NonNull final BluetoothDevice device, final boolean optionalServicesFound) {
        if (D)
            Log.i(TAG, "onServicesDiscovered :" + device + ",  optionalServicesFound : " + optionalServicesFound);
        mConnectionState.postValue(getApplication().getString(R.string.state_initializing));
    }

    @Override
    public void onDeviceDisconnecting(@NonNull final BluetoothDevice device) {
        if (D) Log.d(TAG, "onDeviceDisconnecting :" + device);
        // The connected flag goes false when disconnecting starts and again on disconnected or
        // link loss, so observers may see false several times.
        mIsConnected.postValue(false);
    }

    @Override
    public void onDeviceDisconnected(@NonNull final BluetoothDevice device) {
        if (D) Log.d(TAG, "onDeviceDisconnected :" + device);
        mIsConnected.postValue(false);
    }

    @Override
    public void onLinkLossOccurred(@NonNull final BluetoothDevice device) {
        if (D) Log.d(TAG, "onLinklossOccur :" + device);
        mIsConnected.postValue(false);
    }

    @Override
    public void onDeviceReady(@NonNull final BluetoothDevice device) {
        if (D) Log.d(TAG, "onDeviceReady :" + device);
        // Posted in this order: support flag, then the state text with the device name, then the
        // ready signal.
        mIsSupported.postValue(true);
        mConnectionState.postValue(getApplication().getString(R.string.state_discovering_services_completed, device.getName()));
        mOnDeviceReady.postValue(null);
    }


    @Override
    public void onBondingRequired(@NonNull final BluetoothDevice device) {
        if (D) Log.d(TAG, "onBondingRequired :" + device);
    }

    @Override
    public void onBonded(@NonNull final BluetoothDevice device) {
        if (D) Log.d(TAG, "onBonded :" + device);
    }

    @Override
    public void onBondingFailed(@NonNull final BluetoothDevice device) {
    }

    @Override
    public void onError(@NonNull final BluetoothDevice device, @NonNull final String message, final int errorCode) {
        if (D) Log.d(TAG, "onError` :" + device + ", msg : " + message + ", errorCode : " + errorCode);
    }

    @Override
    public void onDeviceNotSupported(@NonNull final BluetoothDevice device) {
        if (D) Log.d(TAG, "onDeviceNotSupported :" + device);
        mIsSupported.postValue(false);
    }

    @Override
    public void onMeasStateChanged(BluetoothDevice device, int ODD_EVEN, int measLen, int maxlen, int[] lbytes) {
        // With maxlen 18 the list has 20 entries. lbytes must hold at least maxlen values, and
        // ODD_EVEN is not passed on.
        List<Integer> bleMeasData = new ArrayList<>();
        bleMeasData.add(measLen);
        bleMeasData.add(maxlen);
        for (int i = 0; i < maxlen; i++) {
            bleMeasData.add(lbytes[i]);
        }
        mRecBleData.postValue(bleMeasData);
    }


    @Override
    public void onLogDataReceivePercent(float percent) {
        // The value is already cumulative across blocks, because the log callback adds the
        // previous block's percentage.
        mLogPercnet.postValue(percent);
    }

    @Override
    public void onLogStateChanged(byte[] lbytes) {
        // 데이터 조정
        List<Byte> recLogData = new ArrayList<>();
        // Copies every byte of the supplied array, which is the log callback's full buffer, into a
        // boxed list for LiveData.
        for (int i = 0; i < lbytes.length; i++) {
            recLogData.add(lbytes[i]);
        }
        mRecLogData.postValue(recLogData);
    }
}
