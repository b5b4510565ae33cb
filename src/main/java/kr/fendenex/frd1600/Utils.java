/*
 * Static helpers that pack and unpack integers, shorts and floats to and from byte or int arrays
 * in either byte order. They also format times and dates for display, block the calling thread for
 * short fixed delays, and check Bluetooth and location state. The location checks read and write
 * one flag in the default shared preferences, so what isLocationRequired returns follows
 * markLocationNotRequired across app restarts. The two unit-name lookups at the end are instance
 * methods and need a Utils object, unlike the rest.
 */
package kr.fendenex.frd1600;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Utils {

    /**
     * The stored boolean is returned as-is by isLocationRequired, so true under this key means
     * location is required; markLocationNotRequired writes false.
     */
    private static final String PREFS_LOCATION_NOT_REQUIRED = "location_not_required";
    private static final String PREFS_PERMISSION_REQUESTED = "permission_requested";

    /**
     * Reads four ints from buffer starting at start_idx and keeps the low 8 bits of each. It
     * assembles them little-endian, with buffer[start_idx] as the lowest byte, into IEEE 754 float
     * bits. The buffer needs at least start_idx + 4 elements, or an ArrayIndexOutOfBoundsException
     * is thrown.
     */
    public static float arr2float(int buffer[], int start_idx)
    {
        int len = 4;
        float float_result;
        int[] value = new int[4];
        int int_result = 0;
        int j = 0;
        int shift = 0;

        for (int i = start_idx; i < start_idx + len; i++) {
            value[j] = buffer[i];
            j++;
        }


        for (int k = 0; k < 4 * 8; k += 8) {
            // The compound |= narrows the long back to int, and shifts stay below 32, so no bits
            // are lost; e.g. {0x00,0x00,0x80,0x3F} gives bits 0x3F800000, which is 1.0f.
            int_result |= ( (long) (value[shift] & 0xff) ) << k;
            shift++;
        }

        float_result = java.lang.Float.intBitsToFloat(int_result);

        return float_result;
    }

    /**
     * Same little-endian assembly as arr2float, but over four bytes and returned as a signed int;
     * e.g. {0x01,0x00,0x00,0x00} gives 1 and {0xFF,0xFF,0xFF,0xFF} gives -1.
     */
    public static int arr2int(byte buffer[], int start_idx)
    {
        int len = 4;
        byte[] value = new byte[4];
        int int_result = 0;
        int j = 0;
        int shift = 0;

        for (int i = start_idx; i < start_idx + len; i++) {
            value[j] = buffer[i];
            j++;
        }


        for (int k = 0; k < 4 * 8; k += 8) {
            // Masking with 0xff stops sign extension: without it a byte such as (byte)0x80 would
            // widen to 0xFFFFFF80 and set every higher bit.
            int_result |= ( (long) (value[shift] & 0xff) ) << k;
            shift++;
        }

        return int_result;
    }

    /**
     * Big-endian, unlike readInt: data[0] is the most significant byte, so {0x00,0x00,0x01,0x00}
     * gives 256.
     */
    public static int byteToInt(byte data[]){//byte형 배열을 int로 변경해주는 메소드
        int result = 0;
        result = (data[0] & 0xff) << 24 | (data[1] &0xff)<<16 | (data[2] & 0xff)<<8 | data[3] & 0xff;
        return result;
    }

    /**
     * Little-endian: data[0] is the low byte and data[1] the high byte, so {0x34,0x12} gives
     * 0x1234; a high byte of 0x80 or more makes the short negative.
     */
    public static short byteToShort(byte data[]){//byte형 배열을 short로 변경해주는 메소드
        short result = 0;
        result += data[0] & 0xff;
        result += ((data[1] & 0xff)<<8);
        return result;
    }

    /**
     * Little-endian four-byte read at index, the inverse of intToByte_new; the caller must keep
     * index + 3 inside the array.
     */
    public static int readInt(byte data[], int index){
        int result = 0;
        result = (data[index] & 0xff) | ((data[index + 1] & 0xff)<<8) | ((data[index + 2] & 0xff)<<16) | ((data[index + 3] & 0xff)<<24);
        return result;
    }

    public static short readShort(byte data[], int index){
        short result = 0;
        // The cast keeps the signed 16-bit value, so {0xFF,0xFF} yields -1; pass the result to
        // short2ushort to get 65535.
        result = (short) ((data[index] & 0xff) | ((data[index + 1] & 0xff)<<8));
        return result;
    }

    /**
     * Blocks the calling thread for 200 ms. An interrupt is printed and swallowed, which leaves
     * the thread's interrupt flag cleared, so callers cannot see that it happened.
     */
    public static void ms_delay()
    {
        try {
            Thread.sleep(200);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as ms_delay, but for 500 ms.
     */
    public static void s_delay()
    {
        try {
            Thread.sleep(500);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as ms_delay, but for 100 ms.
     */
    public static void ms100_delay()
    {
        try {
            Thread.sleep(100);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * get system time
     * @return  current date and time as yy-MM-dd HH:mm:ss
     */
    public static String timer()
    {
        // All six formatters share one Date, so the fields cannot straddle a second boundary; each
        // uses the default locale and time zone.
        final Date now = new Date();
        return new SimpleDateFormat("yy").format(now) + "-" +
                new SimpleDateFormat("MM").format(now) + "-" +
                new SimpleDateFormat("dd").format(now) + " " +
                new SimpleDateFormat("HH").format(now) + ":" +
                new SimpleDateFormat("mm").format(now) + ":" +
                new SimpleDateFormat("ss").format(now);
    }

    /**
     * int array 4 (little endian)
     * @return integer Value
     */
    public static int int4_To_Int(int Array4[])
    {
        // Only the low 8 bits of each element count, and Array4[0] is least significant; e.g.
        // {0x78,0x56,0x34,0x12} gives 0x12345678.
        int intResult = 0;
        intResult |= ((Array4[3]&0xFF) << 24) | ((Array4[2]&0xFF)<<16) | ((Array4[1]&0xFF)<<8) | (Array4[0]&0xFF);
        return intResult;
    }

    /**
     * int array 2 (little endian)
     * @return integer Value
     */
    public static int int2_To_Int(int Array2[])
    {
        int intResult = 0;
        // The result lies in 0..65535 and is never negative, unlike readShort; e.g. {0xFF,0x01}
        // gives 511.
        intResult |= ((Array2[1]&0xFF)<<8) | (Array2[0]&0xFF);
        return intResult;
    }

    /**
     * Formats a number of seconds as measurement start time text
     * @param TotalTime time in seconds
     * @return  "Meas Start Time (hh:mm:ss) " followed by the formatted time
     */
    public static String Display_Process_Time_From_Sec(int TotalTime)
    {
        // Total_Sec keeps the original value, because TotalTime is divided down in place below.
        int Total_Sec = TotalTime;
        int DD = 0, HH = 0, MM = 0, SS = 0;
        String retTimeStr = "";
        retTimeStr = "Meas Start Time (hh:mm:ss) ";

        SS = TotalTime % 60;
        TotalTime /= 60;
        MM = TotalTime % 60;
        TotalTime /= 60;
        // Hours wrap at 24, while whole days come from the untouched total. E.g. 90061 s gives DD
        // 1, HH 1, MM 1 and SS 1, so the text ends 1D:01:01:01; the day part is left out when DD
        // is 0.
        HH = TotalTime % 24;
        DD = Total_Sec / 86400;

        if(DD > 0)
        {
            retTimeStr += String.format("%d", DD) + "D:";
        }

        // Values 0 to 9 get a leading zero, so each field is two digits.
        if(HH > 9)
        {
            retTimeStr += String.format("%d", HH) + ":";
        }
        else
        {
            retTimeStr += "0" + String.format("%d", HH) + ":";
        }

        if(MM > 9)
        {
            retTimeStr += String.format("%d", MM) + ":";
        }
        else
        {
            retTimeStr += "0" + String.format("%d", MM) + ":";
        }

        if(SS > 9)
        {
            retTimeStr += String.format("%d", SS);
        }
        else
        {
            retTimeStr += "0" + String.format("%d", SS);
        }

        return retTimeStr;
    }

    /**
     * Returns {seconds, minutes, hours}; e.g. 3725 s gives {5, 2, 1}. Hours are not wrapped into
     * days here, so 90000 s gives {0, 0, 25}.
     */
    public static int[] Process_Time_From_Sec(int TotalTime)
    {
        int TimeArr[] = new int[3]; //{ss/mm/hh}
        int TempTime = 0;
        TempTime = TotalTime;

        TimeArr[0] = TempTime % 60; //ss
        TempTime /= 60;
        TimeArr[1] = TempTime % 60;
        TempTime /= 60;
        TimeArr[2] = TempTime; //hh
        return TimeArr;
    }

    /**
     * Appends each element from Start_idx up to, but not including, Last_idx as one character
     * code, so {72, 105} over 0..2 gives "Hi". An empty range returns an empty string.
     */
    public static String Array_to_String(int Start_idx, int Last_idx, int Data_Arry[])
    {
        String retStr = "";

        for (int i = Start_idx; i < Last_idx; i++)
        {
            retStr += String.format("%c", Data_Arry[i]);
        }

        return retStr;
    }

    public static String Array_to_String_Wifi(int Start_idx, int Last_idx, byte Data_Arry[])
    {
        String retStr = "";

        for (int i = Start_idx; i < Last_idx; i++)
        {
            // Java bytes are signed, so negative values get 256 added to recover 0..255; e.g. -64
            // becomes 192.
            int val = Data_Arry[i] < 0 ? Data_Arry[i] + 256 : Data_Arry[i];
            retStr += String.format("%d", val);
            // A dot goes between values but not after the last one, so bytes {-64, 1} give
            // "192.1".
            if(i < Last_idx - 1)
                retStr += ".";
        }

        return retStr;
    }

    /**
     * TimeArr needs at least six values, and the first is appended right after the literal "20" in
     * both modes. Mode 0 ends every padded value with a tab. Any other mode builds a.b.c d:e:f
     * from two-digit fields.
     */
    public static String DataTime_Convert_To_String(int mode, int TimeArr[])
    {
        String retStr = "20";

        if(mode != 0)
        {
            for(int i=0; i<2; i++)
            {
                retStr += DataTime_Length_Check(TimeArr[i])+ ".";
            }

            retStr += DataTime_Length_Check(TimeArr[2]) + " ";

            for(int i=3; i<5; i++)
            {
                retStr += DataTime_Length_Check(TimeArr[i])+ ":";
            }

            retStr += DataTime_Length_Check(TimeArr[5]);
        }
        else
        {
            for(int i=0; i<6; i++)
            {
                retStr += DataTime_Length_Check(TimeArr[i])+ "\t";
            }
        }

        return retStr;
    }

    public static String DataTime_Length_Check(int Dataval)
    {
        String retStr = "";

        // Only values below 10 are padded, so 7 becomes 07 while 123 stays 123.
        if(Dataval < 10)
        {
            retStr += "0" + String.format("%d", Dataval);
        }
        else
        {
            retStr += String.format("%d", Dataval);
        }

        return retStr;
    }

    public static byte[] float2ByteArray (float value)
    {
        // ByteBuffer defaults to big-endian, so 1.0f gives {0x3F, (byte)0x80, 0x00, 0x00}, the
        // reverse of the order arr2float reads.
        byte[] bytes = ByteBuffer.allocate(java.lang.Float.BYTES).putFloat(value).array();

        return bytes;
    }

    /**
     * Rebuilds a start time from the first six bytes, with the first value placed after a literal
     * "20". It then moves that time by MeasInterval * 10 minutes: forward when PlusMinus is 0,
     * backward otherwise. E.g. MeasInterval 6 shifts it by one hour, across day and month
     * boundaries as the calendar requires. Returns an empty string if the text cannot be parsed.
     */
    public static String EndDataTime_Calculator(int PlusMinus, int MeasInterval, byte Datetime[])
    {
        String retTimeStr = "";
        String TotalTime[] = new String[6];


        for(int i=0; i<6; i++)
        {
            // Pads single digits to two, so the text lines up with the yyyy.MM.dd HH:mm:ss pattern
            // below.
            if(Datetime[i] < 10)
                TotalTime[i] = "0" + String.format("%d", Datetime[i]);
            else
                TotalTime[i] = String.format("%d", Datetime[i]);
        }

        retTimeStr = "20" + TotalTime[0] + "." + TotalTime[1] + "." + TotalTime[2] + " " + TotalTime[3] + ":" + TotalTime[4] + ":" + TotalTime[5];


        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss" );

        try
        {
            // SimpleDateFormat is lenient by default, so out-of-range fields such as minute 75
            // roll over into the next hour instead of failing the parse.
            Date Startdate = format.parse(retTimeStr);

            Calendar calendar = new GregorianCalendar(Locale.KOREA);
            calendar.setTime ( Startdate );

            if(PlusMinus == 0)
                calendar.add(Calendar.MINUTE, MeasInterval * 10);
            else
                calendar.add(Calendar.MINUTE, -(MeasInterval * 10));


            retTimeStr = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(calendar.getTime());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return "";
        }

        return retTimeStr;
    }


    /**
     * Formats only the low 8 bits of a as two lowercase hex digits plus a trailing space; e.g.
     * 0x1A5 gives "0xa5 ".
     */
    public static String byteArrayToHex(int a) {
        String sHex = "";
        sHex += String.format("%02x ", a & 0xff);

        return "0x" + sHex;
    }


    /**
     * Return whether Bluetooth is enabled.
     */
    public static boolean isBleEnabled() {
        // getDefaultAdapter returns null on devices without Bluetooth, and that case is reported
        // as disabled.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Returns whether the device runs Android 6.0 (Marshmallow) or newer.
     */
    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns whether the location is required.
     * Defaults to true on Marshmallow and above until marked otherwise.
     *
     * @param context context
     * @return true if location is required
     */
    public static boolean isLocationRequired(final Context context) {
        // Returns the stored flag. Before anything is stored it falls back to the platform check,
        // so until markLocationNotRequired runs the answer is true only on Android 6.0 and above.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREFS_LOCATION_NOT_REQUIRED, isMarshmallowOrAbove());
    }

    /**
     * Marks the location permission as not required.
     *
     * @param context context
     */
    public static void markLocationNotRequired(final Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREFS_LOCATION_NOT_REQUIRED, false)
                .apply();
    }

    /**
     * Method returning whether the coarse Location permission is granted.
     *
     * @param context context
     * @return true when the required permission has been granted
     */
    public static boolean isLocationPermissionsGranted(final Context context) {
        // ContextCompat keeps this check usable on API levels below 23, where permissions are
        // granted at install time.
        return ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Whether the Location Service has been enabled.
     * Below Android Marshmallow it always returns true.
     *
     * @return true if location has been enabled
     */
    public static boolean isLocationEnabled(final Context context) {
        if (isMarshmallowOrAbove()) {
            try {
                // LOCATION_MODE is read from secure settings, and any mode other than off counts
                // as enabled.
                final int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                // do nothing
            }
            // Reached only when the setting is missing, which is then treated as location
            // disabled.
            return false;
        }
        return true;
    }


    /**
     * Big-endian split: byteArray[0] holds the top byte, so 0x12345678 gives
     * {0x12,0x34,0x56,0x78}.
     */
    public static byte[] intToByte(int value)
    {
        byte[] byteArray = new byte[4];
        byteArray[0] = (byte)((value >> 24) & 0xFF);
        byteArray[1] = (byte)((value >> 16) & 0xFF);
        byteArray[2] = (byte)((value >> 8) & 0xFF);
        byteArray[3] = (byte)(value & 0xFF);

        return byteArray;
    }

    /**
     * Little-endian split, the inverse of readInt: 0x12345678 gives {0x78,0x56,0x34,0x12}.
     */
    public static byte[] intToByte_new(int value)
    {
        byte[] byteArray = new byte[4];
        byteArray[3] = (byte)((value >> 24) & 0xFF);
        byteArray[2] = (byte)((value >> 16) & 0xFF);
        byteArray[1] = (byte)((value >> 8) & 0xFF);
        byteArray[0] = (byte)(value & 0xFF);

        return byteArray;
    }

    /**
     * Keeps only the low 16 bits, little-endian, and drops higher bits, so 0x12345 gives
     * {0x45,0x23}.
     */
    public static byte[] intToByte_new2byte(int value)
    {
        byte[] byteArray = new byte[2];
        byteArray[1] = (byte)((value >> 8) & 0xFF);
        byteArray[0] = (byte)(value & 0xFF);

        return byteArray;
    }

    public static int short2ushort(short x)
    {


        // Masks the sign-extended int down to 16 bits; e.g. -1 becomes 65535 and 0x7FFF stays
        // 32767.
        return (int)x & 0x0000FFFF;
    }

    public static float short2ushortTypeF(short x)
    {


        // Same unsigned reading as short2ushort, but returned as a float.
        return (float)(x & 0x0000FFFF);
    }

    public static byte[] shortToByte(short value)
    {
        byte[] byteArray = new byte[2];
        // Big-endian, the reverse of readShort's byte order: 0x1234 gives {0x12,0x34}.
        byteArray[0] = (byte)((value >> 8) & 0xFF);
        byteArray[1] = (byte)(value & 0xFF);

        return byteArray;
    }



    /**
     * Maps codes 0 to 5 to a unit symbol; any other code gives an empty string.
     */
    public String DataType_to_String(byte data) // Meas data type값을 String으로 변환
    {
        String retString = "";
        switch (data) {
            case 0x00:
                retString = "V";
                break;
            case 0x01:
                retString = "A";
                break;
            case 0x02:
                retString = "Ohm";
                break;
            case 0x03:
                retString = "Hz";
                break;
            case 0x04:
                retString = "C";
                break;
            case 0x05:
                retString = "%";
                break;
        }

        return retString;
    }

    /**
     * Codes from 1 upward give growing multipliers and prefixes, and negative codes give shrinking
     * ones. Unlisted codes, including 0, give an empty string.
     */
    public String DataUnit_String(byte unit) // Meas data unit을 String으로 변환
    {
        String retString = "";

        switch (unit) {
            case 0x03:
                retString = "k";
                break;
            case 0x04:
                retString = "x10k";
                break;
            case 0x05:
                retString = "x100k";
                break;
            case 0x06:
                retString = "M";
                break;
            case 0x07:
                retString = "x10M";
                break;
            case 0x08:
                retString = "x100M";
                break;
            case 0x09:
                retString = "G";
                break;
            case 0x0a:
                retString = "x10G";
                break;
            case 0x0b:
                retString = "x100G";
                break;
            case 0x0c:
                retString = "T";
                break;
            case 0x0d:
                retString = "x10T";
                break;
            case 0x0e:
                retString = "x100T";
                break;

            case 0x01:
                retString = "x10";
                break;
            case 0x02:
                retString = "x100";
                break;


            // Labels above 0x7f need the (byte) cast because a switch on a byte compares signed
            // values, so 0xff here matches -1.
            case (byte)0xff:
                retString = "x0.1";
                break;
            case (byte)0xfe:
                retString = "x0.01";
                break;

            case (byte)0xfd:
                retString = "1m";
                break;

            case (byte)0xfc:
                retString = "x0.1m";
                break;
            case (byte)0xfb:
                retString = "x0.01m";
                break;

            case (byte)0xfa:
                retString = "u";
                break;
            case (byte)0xf9:
                retString = "x0.1u";
                break;
            case (byte)0xf8:
                retString = "x0.01u";
                break;

            case (byte)0xf7:
                retString = "n";
                break;
            case (byte)0xf6:
                retString = "x0.1n";
                break;
            case (byte)0xf5:
                retString = "x0.01n";
                break;

            case (byte)0xf4:
                retString = "p";
                break;
            case (byte)0xf3:
                retString = "x0.1p";
                break;
            case (byte)0xf2:
                retString = "x0.01p";
                break;

            case (byte)0xf1:
                retString = "f";
                break;

        }

        return retString;


    }
}
