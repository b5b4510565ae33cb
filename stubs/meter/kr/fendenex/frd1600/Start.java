/*
 * The start: MainActivity under Robolectric, with Bluetooth on, the location permission granted
 * and a meter stand-in advertising each name of -Dmeter.names (comma-separated). It prints the
 * rows of the list, taps Connect on the first row, if any, and prints the connection state the screen
 * shows. Run it with: mvn -B -q test-compile exec:exec -Dmeter.names=FR:F16_123456,FR:F6P_654321
 */
package kr.fendenex.frd1600;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(final String[] args) {
        final Result result = JUnitCore.runClasses(Start.class);
        for (final Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Turns Bluetooth and location on, grants the location permission and starts MainActivity. */
    public static MainActivity launch() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs what the app has posted in the next two seconds. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs what the app has posted, then gives the name that each row of the meter list shows. */
    public static List<String> rows(final MainActivity activity) {
        idle();
        final RecyclerView list = activity.findViewById(R.id.device_list);
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
        return rows;
    }

    /** Taps Connect on the first row of the meter list, then runs what the app posts. */
    public static void tapConnect(final MainActivity activity) {
        ((RecyclerView) activity.findViewById(R.id.device_list)).getChildAt(0).findViewById(R.id.btn_connect).performClick();
        idle();
    }

    @Test
    public void start() {
        final MainActivity activity = launch();
        final List<MeterStandIn> meters = new ArrayList<>();
        for (final String name : System.getProperty("meter.names").split(",")) {
            final MeterStandIn meter = new MeterStandIn(String.format("00:11:22:33:44:%02X", meters.size()), name);
            meter.advertise(-60, true);
            meters.add(meter);
        }
        final List<String> rows = rows(activity);
        for (final String row : rows)
            System.out.println(row);
        if (!rows.isEmpty())
            tapConnect(activity);
        for (final MeterStandIn meter : meters)
            meter.acceptConnection(MeterStandIn.SERVICE, MeterStandIn.CONTROL, MeterStandIn.MEAS, MeterStandIn.LOG);
        idle();
        System.out.println(((TextView) activity.findViewById(R.id.connection_state)).getText());
    }
}
