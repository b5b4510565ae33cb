/*
 * Pins down Utils' number and byte conversions, its time and date texts, its type and unit labels,
 * and its Bluetooth, location and permission checks, using expected values that fix byte order,
 * sign handling and rollovers.
 */
package kr.fendenex.frd1600;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void littleEndianDecoders() {
        // From offset 1, the bytes 00 00 80 3F read little-endian form the IEEE 754 pattern
        // 0x3F800000, which is 1.0f.
        assertEquals(1.0f, Utils.arr2float(new int[]{9, 0x00, 0x00, 0x80, 0x3F}, 1), 0f);
        assertEquals(-1, Utils.arr2int(new byte[]{-1, -1, -1, -1}, 0));
        // The leading 0 is skipped, and 78 56 34 12 read little-endian give 0x12345678.
        assertEquals(0x12345678, Utils.arr2int(new byte[]{0, 0x78, 0x56, 0x34, 0x12}, 1));
        assertEquals(4660, Utils.byteToShort(new byte[]{0x34, 0x12}));
        // byteToShort is signed, so FF FF gives -1; short2ushort below turns the -2 from readShort
        // into 65534.
        assertEquals(-1, Utils.byteToShort(new byte[]{-1, -1}));
        assertEquals(0x12345678, Utils.readInt(new byte[]{0, 0x78, 0x56, 0x34, 0x12}, 1));
        assertEquals(-2, Utils.readShort(new byte[]{-2, -1}, 0));
        assertEquals(65534, Utils.short2ushort(Utils.readShort(new byte[]{-2, -1}, 0)));
        // The extra 0x100 in the top value 0x112 drops out, because the result is still
        // 0x12345678.
        assertEquals(0x12345678, Utils.int4_To_Int(new int[]{0x78, 0x56, 0x34, 0x112}));
        assertEquals(65535, Utils.int2_To_Int(new int[]{0xFF, 0xFF}));
    }

    @Test
    public void bigEndianDecoderAndEncoders() {
        // byteToInt is big-endian, so 00 00 01 00 is 256.
        assertEquals(256, Utils.byteToInt(new byte[]{0, 0, 1, 0}));
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, Utils.intToByte(0x12345678));
        // intToByte writes big-endian, and intToByte_new writes little-endian.
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, Utils.intToByte_new(0x12345678));
        // Only the low two bytes are kept, low byte first: 0x12345 gives 45 23 and loses the 1.
        assertArrayEquals(new byte[]{0x45, 0x23}, Utils.intToByte_new2byte(0x12345));
        assertArrayEquals(new byte[]{0x12, 0x34}, Utils.shortToByte((short) 0x1234));
        assertArrayEquals(new byte[]{0x3F, (byte) 0x80, 0, 0}, Utils.float2ByteArray(1.0f));
        // Only the low byte is printed, followed by a space: 0x11a gives 0x1a.
        assertEquals("0x1a ", Utils.byteArrayToHex(0x11a));
    }

    @Test
    public void timeTexts() {
        // 3725 s is 1 h 2 min 5 s.
        assertEquals("Meas Start Time (hh:mm:ss) 01:02:05", Utils.Display_Process_Time_From_Sec(3725));
        // 90061 s is one day plus 3661 s, so a count with D is put in front; 86399 s, one short of
        // a day, has none.
        assertEquals("Meas Start Time (hh:mm:ss) 1D:01:01:01", Utils.Display_Process_Time_From_Sec(90061));
        assertEquals("Meas Start Time (hh:mm:ss) 23:59:59", Utils.Display_Process_Time_From_Sec(86399));
        // Here no day is split off: 90061 s is 25 h 1 min 1 s, held as 1, 1, 25.
        assertArrayEquals(new int[]{1, 1, 25}, Utils.Process_Time_From_Sec(90061));
        // The year byte counts from 2000; the first argument 1 gives a dotted date and colon time,
        // and 0 gives tab-separated fields with a trailing tab.
        assertEquals("2024.01.02 03:04:05", Utils.DataTime_Convert_To_String(1, new int[]{24, 1, 2, 3, 4, 5}));
        assertEquals("2024\t01\t02\t13\t04\t05\t", Utils.DataTime_Convert_To_String(0, new int[]{24, 1, 2, 13, 4, 5}));
    }

    @Test
    public void endDataTimeCalculator() {
        // Code 3 shifts the time by 30 minutes, forward with 0 and back with 1.
        assertEquals("2024.01.02 03:34:05", Utils.EndDataTime_Calculator(0, 3, new byte[]{24, 1, 2, 3, 4, 5}));
        assertEquals("2024.01.02 02:34:05", Utils.EndDataTime_Calculator(1, 3, new byte[]{24, 1, 2, 3, 4, 5}));
        // Twenty minutes after 23:50 on 31 December rolls over into the next year.
        assertEquals("2025.01.01 00:10:00", Utils.EndDataTime_Calculator(0, 2, new byte[]{24, 12, 31, 23, 50, 0}));
        // A month byte of -5 gives an empty string, not an exception.
        assertEquals("", Utils.EndDataTime_Calculator(0, 1, new byte[]{24, -5, 1, 0, 0, 0}));
    }

    @Test
    public void typeAndUnitTexts() {
        final Utils utils = new Utils();
        assertEquals("Ohm", utils.DataType_to_String((byte) 0x02));
        assertEquals("", utils.DataType_to_String((byte) 0x06));
        assertEquals("x100T", utils.DataUnit_String((byte) 0x0e));
        assertEquals("x0.1", utils.DataUnit_String((byte) 0xff));
        assertEquals("f", utils.DataUnit_String((byte) 0xf1));
        assertEquals("", utils.DataUnit_String((byte) 0x00));
    }

    @Test
    public void bluetoothAndLocationChecks() {
        final Application app = RuntimeEnvironment.getApplication();
        // Robolectric's default adapter starts disabled.
        assertFalse(Utils.isBleEnabled());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(Utils.isBleEnabled());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertFalse(Utils.isLocationEnabled(app));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        assertTrue(Utils.isLocationEnabled(app));

        // Location counts as required until markLocationNotRequired is called for the app.
        assertTrue(Utils.isLocationRequired(app));
        Utils.markLocationNotRequired(app);
        assertFalse(Utils.isLocationRequired(app));

        assertFalse(Utils.isLocationPermissionsGranted(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(Utils.isLocationPermissionsGranted(app));
    }
}
