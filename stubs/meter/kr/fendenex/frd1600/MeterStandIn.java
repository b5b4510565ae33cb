/*
 * Stand-in for the FRD1600 meter, on Robolectric's Bluetooth shadows. It advertises a name with the
 * meter's service, offers the service when the app connects, shows the frames the app writes and
 * sends the notifications it is given. It answers only what it is told to send.
 */
package kr.fendenex.frd1600;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Each advertisement is built as raw advertising bytes, parsed by ScanRecord's hidden
 * parseFromBytes through reflection, and handed to every scan callback that the shadow LE scanner
 * holds. acceptConnection binds to the first GATT the app has opened; among the characteristics it
 * is given, only CONTROL is writable, and each of the others gets notify and a CCCD. lastFrame and
 * the notify methods use that binding, so a notification needs acceptConnection to have run first
 * with that characteristic.
 */
public class MeterStandIn {
    public static final UUID SERVICE = UUID.fromString("00001523-1212-efde-1523-785feabcd123");
    public static final UUID CONTROL = UUID.fromString("00001524-1212-efde-1523-785feabcd123");
    public static final UUID MEAS = UUID.fromString("00001525-1212-efde-1523-785feabcd123");
    public static final UUID LOG = UUID.fromString("00001526-1212-efde-1523-785feabcd123");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final String mName;
    private BluetoothGatt mGatt;
    private BluetoothGattService mService;

    public MeterStandIn(final String address, final String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        mName = name;
    }

    /** Sends one advertisement: flags, the service UUID if withService, and the name. */
    public void advertise(final int rssi, final boolean withService) {
        final ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        if (withService) {
            final ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            uuid.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
            ad.write(17);
            ad.write(0x07);
            ad.write(uuid.array(), 0, 16);
        }
        final byte[] name = mName.getBytes(StandardCharsets.UTF_8);
        ad.write(name.length + 1);
        ad.write(0x09);
        ad.write(name, 0, name.length);
        final ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, ad.toByteArray()));
        final ScanResult result = new ScanResult(device, record, rssi, System.nanoTime());
        for (final ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }

    /**
     * Once the app has called connectGatt: offers the service with the given characteristics and
     * reports the connection. Before that it does nothing.
     */
    public void acceptConnection(final UUID service, final UUID... characteristics) {
        if (shadowOf(device).getBluetoothGatts().isEmpty())
            return;
        mGatt = shadowOf(device).getBluetoothGatts().get(0);
        mService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (final UUID uuid : characteristics) {
            final boolean control = uuid.equals(CONTROL);
            final BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid,
                    control ? BluetoothGattCharacteristic.PROPERTY_WRITE : BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    control ? BluetoothGattCharacteristic.PERMISSION_WRITE : BluetoothGattCharacteristic.PERMISSION_READ);
            if (!control)
                ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            mService.addCharacteristic(ch);
            if (!control)
                shadow().allowCharacteristicNotification(ch);
        }
        shadow().addDiscoverableService(mService);
        shadow().getGattCallback().onConnectionStateChange(mGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** The last frame the app wrote to the control characteristic, or null. */
    public byte[] lastFrame() {
        return mGatt == null ? null : shadow().getLatestWrittenBytes();
    }

    public void notifyMeasurement(final byte[] value) {
        notify(MEAS, value);
    }

    public void notifyLog(final byte[] value) {
        notify(LOG, value);
    }

    private void notify(final UUID uuid, final byte[] value) {
        final BluetoothGattCharacteristic ch = mService.getCharacteristic(uuid);
        ch.setValue(value);
        shadow().getGattCallback().onCharacteristicChanged(mGatt, ch);
    }

    private ShadowBluetoothGatt shadow() {
        return shadowOf(mGatt);
    }
}
