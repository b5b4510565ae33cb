/*
 * Robolectric tests that drive MainActivity through listing, filtering, Bluetooth and permission
 * changes, and connecting, and then check the meter view model's command writes and notifications.
 * Each test starts from an activity built by Start.launch, creates MeterStandIn objects whose
 * advertise calls supply scan results, and calls idle so that posted work runs before the asserts.
 * View models are fetched with the activity as owner, so they are the instances the activity
 * itself uses. The meters counter gives each meter made through meter() its own address.
 */
package kr.fendenex.frd1600;

import static kr.fendenex.frd1600.MeterStandIn.CONTROL;
import static kr.fendenex.frd1600.MeterStandIn.LOG;
import static kr.fendenex.frd1600.MeterStandIn.MEAS;
import static kr.fendenex.frd1600.MeterStandIn.SERVICE;
import static kr.fendenex.frd1600.Start.idle;
import static kr.fendenex.frd1600.Start.rows;
import static kr.fendenex.frd1600.Start.tapConnect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import kr.fendenex.frd1600.ble_connection.RD200ViewModel;
import kr.fendenex.frd1600.ble_scan.ScannerViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MeterJobsTest {
    private MainActivity activity;
    private int meters;

    @Before
    public void setUp() {
        activity = Start.launch();
    }

    /**
     * Same factory and owner as MainActivity, so this returns the activity's existing instance
     * rather than a new one.
     */
    private <T extends ViewModel> T viewModel(final MainActivity owner, final Class<T> type) {
        return new ViewModelProvider(owner, ViewModelProvider.AndroidViewModelFactory.getInstance(owner.getApplication())).get(type);
    }

    private MeterStandIn meter(final String name, final int rssi, final boolean withService) {
        // The counter is incremented first, so the first meter's address ends in 01 and the
        // second's in 02; a later test reuses :01 to reach the first meter again.
        final MeterStandIn meter = new MeterStandIn(String.format("00:11:22:33:44:%02X", ++meters), name);
        meter.advertise(rssi, withService);
        return meter;
    }

    private MeterStandIn connect(final UUID service, final UUID... characteristics) {
        // The meter advertises the service, which the default UUID filter requires, and idle lets
        // its row appear before the tap.
        final MeterStandIn meter = meter("FR:F16_123456", -60, true);
        idle();
        tapConnect(activity);
        meter.acceptConnection(service, characteristics);
        idle();
        return meter;
    }

    private boolean hasRecords() {
        // Read by reflection, because ScannerStateLiveData has no getter for this flag.
        return ReflectionHelpers.getField(viewModel(activity, ScannerViewModel.class).getScannerState(), "mHasRecords");
    }

    @Test
    public void listsMetersByAdvertisedNameOnceEach() {
        final MeterStandIn first = meter("FR:F16_123456", -60, true);
        meter("FR:F6P_654321", -60, true);
        meter("Phone-99", -60, true);
        meter("FR:F1", -60, true);
        meter("FR:F16_12", -60, true);
        // Per the expected rows, Phone-99 and FR:F1 are left out, FR:F16_12 keeps its advertised
        // name, and the two names with a six-digit suffix show a model label plus that suffix.
        idle();
        first.advertise(-100, true);
        assertEquals(Arrays.asList("FRD1600V2 / 123456", "FRD1600V2 / 654321", "FR:F16_12"), rows(activity));
        // 18 is the -100 dBm reading: (rssi + 127) * 100 / 147 truncated, that is 27 * 100 / 147 =
        // 18.4, the same formula rssiLevel uses in DiscoveredBluetoothDevice.
        assertEquals(18, rssiLevel());
        first.advertise(-40, true);
        idle();
        // -40 dBm gives 87 * 100 / 147 = 59.2, so 59; the level changed, so the row is redrawn.
        assertEquals(59, rssiLevel());
    }

    private int rssiLevel() {
        final RecyclerView list = activity.findViewById(R.id.device_list);
        return ((ImageView) list.getChildAt(0).findViewById(R.id.ad_rssi)).getDrawable().getLevel();
    }

    @Test
    public void filtersAreKeptAndNarrowTheList() {
        final ScannerViewModel scanner = viewModel(activity, ScannerViewModel.class);
        meter("FR:F16_111111", -40, true);
        meter("FR:F16_222222", -80, true);
        meter("FR:F16_333333", -40, false);
        // By default the UUID filter is on and the nearby filter is off: 333333, which advertises
        // no service, is hidden, while 222222 at -80 dBm shows.
        assertEquals(Arrays.asList("FRD1600V2 / 111111", "FRD1600V2 / 222222"), rows(activity));

        scanner.filterByUuid(false);
        assertFalse(scanner.isUuidFilterEnabled());
        assertEquals(3, rows(activity).size());

        scanner.filterByDistance(true);
        assertTrue(scanner.isNearbyFilterEnabled());
        // The nearby filter keeps only RSSI above -50 dBm: 111111 and 333333 at -40 pass, and
        // 222222 at -80 does not.
        assertEquals(Arrays.asList("FRD1600V2 / 111111", "FRD1600V2 / 333333"), rows(activity));
        assertTrue(hasRecords());

        scanner.filterByUuid(true);
        // Address :01 is reused, so this result updates 111111 in place, down to -90 dBm, instead
        // of adding a row.
        new MeterStandIn("00:11:22:33:44:01", "FR:F16_111111").advertise(-90, true);
        idle();
        scanner.filterByDistance(true);
        // Nothing passes now: 111111 is at -90 and 333333 has no service, and the empty list also
        // clears the records flag.
        assertEquals(Arrays.asList(), rows(activity));
        assertFalse(hasRecords());
    }

    @Test
    public void bluetoothOffStopsTheScanAndOnStartsItAgain() {
        final ScannerViewModel scanner = viewModel(activity, ScannerViewModel.class);
        assertTrue(scanner.getScannerState().isScanning());
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertFalse(scanner.getScannerState().isScanning());
        // Only the new state is sent this time, and that alone is enough for the scan to start
        // again.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertTrue(scanner.getScannerState().isScanning());
    }

    @Test
    public void scanStartsOnlyAfterTheLocationPermissionIsGranted() {
        // The permission is denied before a second activity is built, so its first scanner state
        // requests the permission instead of scanning.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        final ShadowActivity.PermissionsRequest request = shadowOf(second).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // The second activity is its own owner, so this is a different ScannerViewModel from the
        // one behind setUp's activity.
        final ScannerViewModel scanner = viewModel(second, ScannerViewModel.class);
        assertFalse(scanner.getScannerState().isScanning());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The callback is called directly; the result array does not decide anything, because
        // MainActivity checks the permission again.
        second.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        idle();
        assertTrue(scanner.getScannerState().isScanning());
    }

    @Test
    public void connectGoesThroughTheStatesToReady() {
        final RD200ViewModel meter = viewModel(activity, RD200ViewModel.class);
        final List<String> states = new ArrayList<>();
        // observeForever needs no lifecycle and records every state in order, not only the last
        // one.
        meter.getConnectionState().observeForever(states::add);
        connect(SERVICE, CONTROL, MEAS, LOG);
        assertFalse(viewModel(activity, ScannerViewModel.class).getScannerState().isScanning());
        assertEquals(Arrays.asList("Connecting…", "Discovering services…", "Connected to FR:F16_123456"), states);
        assertEquals("Connected to FR:F16_123456", ((TextView) activity.findViewById(R.id.connection_state)).getText().toString());
        // Both flags are true for a meter whose SERVICE carries CONTROL, MEAS and LOG.
        assertTrue(meter.isConnected().getValue());
        assertTrue(meter.isSupported().getValue());

        meter.disconnect();
        idle();
        assertFalse(meter.isConnected().getValue());
    }

    @Test
    public void meterWithoutServiceOrMeasurementIsNotSupported() {
        final RD200ViewModel meter = viewModel(activity, RD200ViewModel.class);
        // Any service other than SERVICE leaves the meter unsupported, even with all three
        // characteristics present.
        connect(UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"), CONTROL, MEAS, LOG);
        assertFalse(meter.isSupported().getValue());
    }

    @Test
    public void meterWithoutMeasurementCharacteristicIsNotSupported() {
        final RD200ViewModel meter = viewModel(activity, RD200ViewModel.class);
        // A missing MEAS alone is enough to make the meter unsupported.
        connect(SERVICE, CONTROL, LOG);
        assertFalse(meter.isSupported().getValue());
    }

    @Test
    public void commandFramesAreWrittenOnlyWhileConnected() {
        final RD200ViewModel meter = viewModel(activity, RD200ViewModel.class);
        final MeterStandIn standIn = connect(SERVICE, CONTROL, MEAS, LOG);
        // A command alone becomes a 20-byte frame: the command, then 0x11, then zeros.
        final byte[] frame = new byte[20];
        frame[0] = 0x12;
        frame[1] = 0x11;
        meter.dataSend(0x12);
        idle();
        assertArrayEquals(frame, standIn.lastFrame());

        // With a length of 2, only 7 and 8 of the three data bytes are copied, after the command
        // and the 0x11 byte.
        frame[0] = 0x34;
        frame[2] = 7;
        frame[3] = 8;
        meter.dataSend(0x34, (byte) 2, new byte[]{7, 8, 9});
        idle();
        assertArrayEquals(frame, standIn.lastFrame());

        // A raw array is written as given, without padding to 20 bytes.
        meter.dataSend(new byte[]{1, 2, 3});
        idle();
        assertArrayEquals(new byte[]{1, 2, 3}, standIn.lastFrame());

        meter.disconnect();
        idle();
        // After disconnect the write is dropped, so the last frame is still 1, 2, 3.
        meter.dataSend(0x56);
        idle();
        assertArrayEquals(new byte[]{1, 2, 3}, standIn.lastFrame());
    }

    @Test
    public void measurementNotificationsReachRecBleData() {
        final RD200ViewModel meter = viewModel(activity, RD200ViewModel.class);
        final MeterStandIn standIn = connect(SERVICE, CONTROL, MEAS, LOG);
        final byte[] packet = new byte[20];
        final List<Integer> expected = new ArrayList<>(Arrays.asList(3, 18));
        packet[0] = 3;
        // Bytes 2 to 19 carry i * 10, up to 190, which is negative as a signed byte; expected
        // holds 190, so the payload arrives unsigned, after the leading 3 and the 18.
        for (int i = 2; i < 20; i++) {
            packet[i] = (byte) (i * 10);
            expected.add(i * 10);
        }
        standIn.notifyMeasurement(packet);
        idle();
        assertEquals(expected, meter.getRecBleData().getValue());

        // Neither a 19-byte packet nor one whose first byte is 0 changes the delivered value.
        standIn.notifyMeasurement(Arrays.copyOf(new byte[]{4}, 19));
        packet[0] = 0;
        standIn.notifyMeasurement(packet);
        idle();
        assertEquals(expected, meter.getRecBleData().getValue());
    }

    @Test
    public void logNotificationsRaiseThePercentThenDeliverTheLog() {
        final RD200ViewModel meter = viewModel(activity, RD200ViewModel.class);
        final MeterStandIn standIn = connect(SERVICE, CONTROL, MEAS, LOG);
        final byte[] packet = new byte[20];
        Arrays.fill(packet, (byte) 5);
        meter.logDataNoSet(1, 40);
        meter.logPercentInit();

        standIn.notifyLog(packet);
        idle();
        // Each 20-byte packet raises the percent by 50/3, about 16.67, and nothing is delivered
        // before the second packet brings the count to 40 bytes.
        assertEquals(50f / 3, meter.getLogPercnet().getValue(), 0.01f);
        assertNull(meter.getRecLogData().getValue());

        standIn.notifyLog(packet);
        idle();
        assertEquals(100f / 3, meter.getLogPercnet().getValue(), 0.01f);
        final List<Byte> log = meter.getRecLogData().getValue();
        assertEquals(Byte.valueOf((byte) 5), log.get(39));
        // Index 39 is the last received byte; index 40 reads 0, so the delivered list is longer
        // than the 40 bytes received.
        assertEquals(Byte.valueOf((byte) 0), log.get(40));
    }
}
