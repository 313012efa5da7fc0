package com.jalnolin;

import android.content.Context;
import android.provider.Settings;

/** Reads the system airplane-mode setting. */
public class AirplaneModeChecker {
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
