package com.jalnolin;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Used to decode Hex Values
 */
public class HexDecoder {

    // Decodes the passed HEX string; on error returns what was decoded so far
    public String decodeHex(String hex) {
        // Each pair of hex digits becomes one char, e.g. "4142" gives "AB".
        String result = "";
        // An odd length, a non-hex digit or a null input throws here. The catch records it and
        // returns the chars decoded so far, or "" for null.
        try {
            char[] chars = hex.toCharArray();
            for (int index = 0; index < chars.length; index += 2) {
                result = result + (char) Integer.parseInt("" + chars[index] + chars[index + 1], 16);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }
}
