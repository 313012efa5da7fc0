package com.jalnolin.shield;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;
import com.jalnolin.ShieldEventListener;

import java.util.List;

public class SettingsWifiReceiver extends BroadcastReceiver {
    public static ShieldEventListener wifiEventListener;
    public WifiManager wifiManager;
    public List<ScanResult> scanResults;

    public SettingsWifiReceiver() {
    }

    public SettingsWifiReceiver(Context context) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                int netType = networkInfo.getType();
                switch (netType) {
                    case ConnectivityManager.TYPE_MOBILE:
                        ShieldApplication.setSsid("");
                        ShieldApplication.setWifiError(false);
                        break;

                    case ConnectivityManager.TYPE_WIFI:
                        if (wifiManager == null) {
                            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        }
                        if(ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                            return;
                        }
                        scanResults = wifiManager.getScanResults();
                        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                        if (scanResults != null && scanResults.size() > 0) {
                            for (ScanResult result : scanResults) {
                                String ssid = connectionInfo.getSSID().replace("\"", "");
                                if (ssid.equals(result.SSID)) {
                                    String capabilities = result.capabilities;
                                    if (capabilities.contains("WPA2") || capabilities.contains("SAE")) {
                                        ShieldApplication.setSsid("");
                                        ShieldApplication.setWifiError(false);
                                    } else {
                                        if (!ShieldApplication.isWifiError() || !ssid.equalsIgnoreCase(ShieldApplication.getSsid())) {
                                            ShieldApplication.setSsid(ssid);
                                            ShieldApplication.setWifiError(true);
                                            wifiEventListener.onWifiServiceEvent(true);
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                        break;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
