package com.jalnolin.shield;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.WindowManager;

import com.jalnolin.ShieldActivityCallbacks;
import com.jalnolin.ShieldEventListener;

public class ShieldApplication extends Application implements ShieldEventListener {
    public static boolean onloading = false;
    public static String ssid;
    public static boolean wifiError = false;
    public static boolean warnRequired = true;
    public static boolean connected = false;
    public static boolean receiverPending = false;
    public static Activity currentActivity;

    public SettingsWifiReceiver wifiReceiver;
    public AlertDialog insecureWifiDialog, screenShareDialog;

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ShieldActivityCallbacks(this));
    }

    @Override
    public void onWifiServiceEvent(Boolean isInsecureWifi) {
        if (isInsecureWifi) {
            if (wifiReceiver != null) {
                unregisterReceiver(wifiReceiver);
            }
            showInsecureWifiDialog();
        }
    }

    public void onRemoteServiceEvent(Boolean isVirtualDisplay, String someMessage) {
        if(isVirtualDisplay)
            showScreenShareDialog();
    }

    public final void showInsecureWifiDialog() {
        try {
            if (insecureWifiDialog == null || !insecureWifiDialog.isShowing()) {
                Context context = ShieldApplication.currentActivity;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle("Security Alert!");
                alertDialog.setMessage("You are using an Insecure Wi-Fi network. Secure Wi-Fi network is recommended !!");
                alertDialog.setCancelable(false);
                alertDialog.setNegativeButton("Exit", (dialog, which) -> {
                    dialog.dismiss();
                    ShieldApplication.currentActivity.finishAffinity();
                });
                alertDialog.setPositiveButton("Proceed", (dialog, which) -> dialog.dismiss());
                insecureWifiDialog = alertDialog.create();
                insecureWifiDialog.show();
                insecureWifiDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception ignored) {
        }
    }

    public final void showScreenShareDialog() {
        try {
            if (screenShareDialog == null || !screenShareDialog.isShowing()) {
                Context context = ShieldApplication.currentActivity;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle("Security Alert!");
                alertDialog.setMessage("It is possible for you to fall victim to online fraud. In order to continue using this application, you must close the screen sharing app.");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("Exit", (dialog, which) -> {
                    dialog.dismiss();
                    ShieldApplication.currentActivity.finishAffinity();
                });
                screenShareDialog = alertDialog.create();
                screenShareDialog.show();
                screenShareDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void registerActivityLifecycleCallbacks(
            ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
    }

    public static void setupWifiReceiver(ShieldApplication shieldApplication) {
        if(ShieldApplication.receiverPending){
            ShieldApplication.receiverPending = false;
            SettingsWifiReceiver.wifiEventListener = shieldApplication;
            if(shieldApplication.wifiReceiver == null){
                shieldApplication.wifiReceiver = new SettingsWifiReceiver(shieldApplication);
                shieldApplication.registerReceiver(shieldApplication.wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
            }
            shieldApplication.startService(new Intent(shieldApplication, RemoteAccessCheckService.class));
        }
        else{
            if(shieldApplication.screenShareDialog != null && shieldApplication.screenShareDialog.isShowing()){
                shieldApplication.screenShareDialog.dismiss();
            }
        }
    }

    public static String getSsid() {
        return ssid;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static boolean isOnloading() {
        return onloading;
    }

    public static boolean isWarnRequired() {
        return warnRequired;
    }

    public static boolean isWifiError() {
        return wifiError;
    }

    public static void setConnected(boolean connected) {
        ShieldApplication.connected = connected;
    }

    public static void setOnloading(boolean onloading) {
        ShieldApplication.onloading = onloading;
    }

    public static void setSsid(String ssid) {
        ShieldApplication.ssid = ssid;
    }

    public static void setWarnRequired(boolean warnRequired) {
        ShieldApplication.warnRequired = warnRequired;
    }

    public static void setWifiError(boolean wifiError) {
        ShieldApplication.wifiError = wifiError;
    }
}
