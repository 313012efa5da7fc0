package com.jalnolin;

import android.os.Build;

import java.util.Locale;

public class DeviceUtils implements PathOpMarker {

    /**
     * Upper-casing with Locale.US makes the match case-insensitive and independent of the device
     * locale.
     */
    public static boolean isSamsungA716Device()
    {
        // Samsung manufacturer and a model name starting with SM-A716
        return "SAMSUNG".equals(Build.MANUFACTURER.toUpperCase(Locale.US)) && Build.MODEL.toUpperCase(Locale.US).startsWith("SM-A716");
    }
}
