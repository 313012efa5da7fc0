/*
 * Watches connectivity broadcasts and warns once per SSID when the connected Wi-Fi network's scan
 * entry advertises neither WPA2 nor SAE. onReceive finds the scan result whose SSID matches the
 * current connection, then either shows a non-cancelable alert through showMessageSafely and
 * showAlertDialog or clears the warning state. AppState.lastResponse and
 * AppState.insecureWifiWarned are shared between broadcasts: they hold the last warned SSID and
 * suppress repeats. Any exception inside onReceive is swallowed, so a failed check leaves that
 * state unchanged.
 */
package com.jalnolin.jkbmpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.WindowManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppState;

import java.util.List;
import androidx.core.content.ContextCompat;

public class SettingsWifiReceiver extends BroadcastReceiver {
    public WifiManager wifiManager;
    public List<ScanResult> scanResults;

    public SettingsWifiReceiver() {
    }

    public SettingsWifiReceiver(Context context) {
    }

    public static void onOkClicked(DialogInterface dialog, int which) {
    }

    public static void showAlertDialog(Activity context, String message) {
        Dialog mMessage = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(context.getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> SettingsWifiReceiver.onOkClicked(dialogInterface, i))
                .setCancelable(false)
                .show();
        // FLAG_SECURE is applied after show() returns, so the dialog window is excluded from
        // screenshots and screen recording only when the app-wide setting asks for it.
        if (AppState.preventScreenCapture) {
            mMessage.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void showMessageSafely(Activity context, String message) {
        try {
            // A dialog cannot be attached to a null or finishing activity, so the message is
            // silently dropped in those cases instead of being posted.
            if (context != null && !context.isFinishing()) {
                context.runOnUiThread(() -> SettingsWifiReceiver.showAlertDialog(context, message));
            }
        } catch (Exception e) {
            // Failures here are reported to Crashlytics rather than thrown back into the broadcast
            // path.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // getActiveNetworkInfo returns null when there is no active network, and a
            // disconnected state returns early without touching the warning flags.
            boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (!connected) {
                return;
            }

            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE -> {
                    // Mobile data resets the pair, so a later insecure Wi-Fi connection warns
                    // again even if it has the same SSID as before.
                    AppState.lastResponse = "";
                    AppState.insecureWifiWarned = false;
                }
                case ConnectivityManager.TYPE_WIFI -> {
                    // The WifiManager is fetched once and kept in the field for later broadcasts
                    // to this receiver instance.
                    if (wifiManager == null) {
                        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    }
                    // The cached list is cleared first, so scan results are read again on every
                    // Wi-Fi broadcast.
                    scanResults = null;
                    if (scanResults == null || scanResults.size() == 0) {
                        // Without fine location permission the broadcast is ignored, and neither
                        // flag changes.
                        if (ContextCompat.checkSelfPermission(GlobalApp.currentActivity2, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        scanResults = wifiManager.getScanResults();
                    }
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                    if (this.scanResults != null && this.scanResults.size() > 0) {
                        for (ScanResult result : this.scanResults) {
                            // getSSID returns the name wrapped in double quotes, for example
                            // "\"Cafe\"", while ScanResult.SSID is unquoted, so the quotes are
                            // stripped before comparing.
                            String bssid = wifiInfo.getSSID().replace("\"", "");
                            if (bssid.equals(result.SSID)) {
                                String capabilities = result.capabilities;
                                // Networks without WPA2 or WPA3 (SAE) are reported as insecure, once per SSID
                                if (!capabilities.contains("WPA2") && !capabilities.contains("SAE")) {
                                    // Example: the first insecure "Cafe" warns and stores Cafe;
                                    // another broadcast for Cafe is skipped; an insecure "Lobby"
                                    // differs from Cafe and warns again.
                                    if (!AppState.insecureWifiWarned || !bssid.equalsIgnoreCase(AppState.lastResponse)) {
                                        AppState.lastResponse = bssid;
                                        AppState.insecureWifiWarned = true;
                                        this.showMessageSafely(GlobalApp.currentActivity2, "You are using an Insecure Wi-Fi network. Secure Wi-Fi network is recommended !!");
                                    }
                                } else {
                                    AppState.lastResponse = "";
                                    AppState.insecureWifiWarned = false;
                                }
                                // Only the first scan entry with a matching SSID decides the
                                // outcome, even if several access points share that name.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }
}
