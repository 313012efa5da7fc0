package com.jalnolin.jkbmpay.location;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalnolin.AppState;

import java.util.List;
import java.util.Locale;
import androidx.core.content.ContextCompat;

public class LocatorService extends Service {
    public LocationManager locationManager = null;
    public LocationUpdateListener[] listeners = new LocationUpdateListener[] {
            new LocationUpdateListener(LocationManager.GPS_PROVIDER),
            new LocationUpdateListener(LocationManager.NETWORK_PROVIDER)
    };

    public LocatorService() {
    }

    public final void initLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getApplicationContext().getSystemService
                    (Context.LOCATION_SERVICE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        initLocationManager();
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    120000, 10, listeners[1]);
        } catch (SecurityException ex) {
        } catch (IllegalArgumentException ex) {
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    120000, 10, listeners[0]);
        } catch (SecurityException ex) {
        } catch (IllegalArgumentException ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            for (int i = 0; i < listeners.length; i++) {
                try {
                    if(ContextCompat.checkSelfPermission(LocatorService.this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(LocatorService.this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                        locationManager.removeUpdates(listeners[i]);
                    }else{
                        return;
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    public class LocationUpdateListener implements LocationListener {

        public Location lastLocation;

        public LocationUpdateListener(String provider) {
            lastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            lastLocation.set(location);
            Geocoder geocoder = null;
            try {
                geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                if (Build.VERSION.SDK_INT >= 33) {
                    // Android 13 (SDK 33) and newer deliver the address through a callback
                    geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1, list -> reportAddress(location,list));
                    return;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                return;
            }
            // Older versions look the address up synchronously
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    AppState.setLongitude(String.valueOf(location.getLongitude()));
                    AppState.setLatitude(String.valueOf(location.getLatitude()));
                    Address address = addresses.get(0);
                    StringBuffer str = new StringBuffer();
                    str.append(address.getAddressLine(0)).append(",");
                    str.append("[" + location.getLongitude() + ":" + location.getLatitude() + "]");
                    String strAddress = str.toString();
                    AppState.setAddress(strAddress);
                }
            } catch (Exception ex) {
            }
        }

        public static void reportAddress(Location location, List<Address> addresses) {
            if (addresses != null && addresses.size() > 0) {
                AppState.setLongitude(String.valueOf(location.getLongitude()));
                AppState.setLatitude(String.valueOf(location.getLatitude()));
                Address address = addresses.get(0);
                StringBuffer str = new StringBuffer();
                str.append(address.getAddressLine(0)).append(",");
                str.append("[" + location.getLongitude() + ":" + location.getLatitude() + "]");
                String strAddress = str.toString();
                AppState.setAddress(strAddress);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
