package com.jalnolin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime-permission checks and requests used by the OTP screens and the device-info collector.
 */
public class PermissionUtils {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean isGranted(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * READ_PHONE_NUMBERS exists from API 26; below it READ_PHONE_STATE covers the number.
     */
    public static boolean hasPhoneNumbersPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return hasPhoneStatePermission(context);
        }
        return isGranted(context, Manifest.permission.READ_PHONE_NUMBERS);
    }

    /**
     * BLUETOOTH_CONNECT is the runtime permission from API 31; before it BLUETOOTH is granted at
     * install.
     */
    public static boolean hasBluetoothPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return isGranted(context, "android.permission.BLUETOOTH_CONNECT");
        }
        return isGranted(context, Manifest.permission.BLUETOOTH);
    }
}
