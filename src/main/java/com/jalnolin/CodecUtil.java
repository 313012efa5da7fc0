/*
 * Static helpers for hex encoding, UTC timestamps, battery constant names, typed reads from
 * Properties with defaults, US-style number formatting, random filling and SHA-256 hashing.
 * getBoolean builds on getInt, and sha256Hex builds on bytesToHex. The one piece of shared state
 * is decimalFormat, which formatNumber reads under the class lock.
 */
package com.jalnolin;

import android.os.BatteryManager;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public class CodecUtil {
    /**
     * Built once at class load by createDecimalFormat. DecimalFormat keeps mutable state and is
     * not thread-safe, so formatNumber is synchronized on the class.
     */
    public static DecimalFormat decimalFormat = createDecimalFormat();
    /**
     * Pads each byte to two digits, then uppercases the whole string: byte 0x0A gives value 10,
     * which is below 16, so "0" then "a" are appended, ending as "0A". An empty array gives "".
     */
    public static String bytesToHexString(byte[] b)
    {
        int len = b.length;
        StringBuffer	hexString = new StringBuffer(len * 2);
        for(int i = 0; i < len; i++) {
            // Masking turns a negative byte into 0..255. For example, (byte)-1 becomes 255 and
            // prints "ff" rather than the sign-extended "ffffffff".
            int value = b[i] & 0xFF;
            if(value < 16)
                hexString.append('0');
            hexString.append(Integer.toHexString(value));
        }
        return (hexString.toString()).toUpperCase();
    }

    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Gives the same output as bytesToHexString without a case pass, taking the high nibble then
     * the low one: 0xA7 is 167, 167 >>> 4 = 10 gives 'A', and 167 & 0x0F = 7 gives '7'.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] res = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            res[i * 2]     = HEX_DIGITS[b >>> 4];
            res[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(res);
    }

    public static String formatUtc(Date now)
    {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // The trailing Z is a quoted literal, so the text is correct only because the zone is
        // forced to UTC on the next lines. A new formatter per call keeps threads from sharing
        // one.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(tz);
        return df.format(now);
    }
    /**
     * Any value other than the seven listed health constants yields null, which orUnavailable can
     * turn into text.
     */
    public static String batteryHealthName(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:                    return "COLD";
            case BatteryManager.BATTERY_HEALTH_DEAD:                    return "DEAD";
            case BatteryManager.BATTERY_HEALTH_GOOD:                    return "GOOD";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:                return "OVERHEAT";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:            return "OVER_VOLTAGE";
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:                 return "UNKNOWN";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:     return "UNSPECIFIED_FAILURE";
            default:                                                    return null;
        }
    }
    /**
     * Unlike batteryHealthName, these names keep the full constant prefix. Unknown codes give
     * null.
     */
    public static String batteryStatusName(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:     return "BATTERY_STATUS_CHARGING";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:  return "BATTERY_STATUS_DISCHARGING";
            case BatteryManager.BATTERY_STATUS_FULL:         return "BATTERY_STATUS_FULL";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return "BATTERY_STATUS_NOT_CHARGING";
            case BatteryManager.BATTERY_STATUS_UNKNOWN:      return "BATTERY_STATUS_UNKNOWN";
            default:                                         return null;
        }
    }

    /**
     * The default is passed to getInt as 1 or 0, and any nonzero result counts as true: "2" gives
     * true, "0" gives false, and a missing or non-numeric value gives def.
     */
    public static boolean getBoolean(Properties props, String key, boolean def) {
        if (props == null) return def;
        int v = getInt(props, key, def ? 1 : 0);
        return v != 0;
    }
    public synchronized static String formatNumber(double value)
    {
        return decimalFormat.format(value);
    }

    /**
     * Only String values are parsed, so a non-String entry or a missing key returns the given
     * default. A parse failure such as "abc" is swallowed and also leaves the default, while "12"
     * returns 12. Properties.get reads only the table itself, not any defaults a Properties object
     * was built with.
     */
    public static int getInt(Properties props, String key, int value)
    {
        if (props == null)
            return value;
        try
        {
            Object prop_value = props.get(key);
            if ((prop_value instanceof String))
            {
                prop_value = props.get(key);
                if (prop_value != null)
                    value = Integer.parseInt((String)prop_value);
            }
        }
        catch (NumberFormatException e)
        {

        }
        return value;
    }

    public static DecimalFormat createDecimalFormat()
    {
        // Fixed US symbols keep '.' as the separator whatever the device locale is.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        symbols.setMinusSign('-');
        // Up to eight optional fraction digits and no grouping, so 2.0 prints "2" and 1.5 prints
        // "1.5". The negative subpattern supplies only the '-' prefix, so -1.25 prints "-1.25".
        return new DecimalFormat("###.########;-###", symbols);
    }

    /**
     * Fill data with SHA1PRNG secure random bytes
     * @param data data buffer instance, data is valid if return true
     * @return success or failed
     */
    public static boolean fillRandom(byte[] data) {
        if (data == null || data.length == 0)
            return false;
        try {
            // If the provider lacks SHA1PRNG, the catch returns false and data keeps its previous
            // contents.
            SecureRandom rng = SecureRandom.getInstance("SHA1PRNG");
            rng.nextBytes(data);
        } catch (NoSuchAlgorithmException e) {
            // Fail to get secure random
            return false;
        }
        return true;
    }

    

    /**
     * Returns the stored value only when it is a String. A missing key or a non-String value gives
     * def, and like getInt it bypasses any Properties defaults.
     */
    public static String getString(Properties props, String key, String def)
    {
        if (props == null)
            return def;
        String value = def;
        Object prop_value = props.get(key);
        if ((prop_value != null) && ((prop_value instanceof String)))
            value = (String)props.get(key);
        return value;
    }
    public static String orUnavailable(String value) {
        // Turns a null, such as one from batteryHealthName, into fixed display text.
        return value != null ? value : "unavailable";
    }

    public static String sha256Hex(String s) {
        try {
            final java.security.MessageDigest md =
                    java.security.MessageDigest.getInstance("SHA-256");
            // The UTF-8 bytes are hashed and encoded by bytesToHex as 64 uppercase hex characters.
            // A null s throws at getBytes, is caught, and null comes back.
            byte[] out = md.digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return CodecUtil.bytesToHex(out);
        } catch (Exception e) {
            // Falls back to the unhashed input
            return s;
        }
    }
}
