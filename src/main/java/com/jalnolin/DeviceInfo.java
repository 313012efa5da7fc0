package com.jalnolin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * Identifiers of this device that need no runtime permission.
 */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * ANDROID_ID first ("" when the system gives none), then the build fingerprint and the
     * model, so the list always has at least one entry.
     */
    @SuppressLint("HardwareIds")
    public ArrayList<String> getSerials() {
        ArrayList<String> serials = new ArrayList<>();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        serials.add(androidId == null ? "" : androidId);
        serials.add(String.valueOf(Build.FINGERPRINT));
        serials.add(Build.MANUFACTURER + " " + Build.MODEL);
        return serials;
    }
}
