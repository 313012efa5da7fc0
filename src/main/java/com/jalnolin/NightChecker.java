/*
 * Decides whether it is currently night at the device's last known location and caches the answer
 * until a minute after the next sunrise or sunset. getInstance builds one shared instance from the
 * application context. isNight returns the cached value while it has not expired. Otherwise it
 * takes the newer of the network and GPS fixes and computes sun times for yesterday, today and
 * tomorrow with SunTimes, then stores the result. Without any fix, it falls back to clock hours
 * and caches nothing.
 */
package com.jalnolin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.Calendar;

public class NightChecker {
    public final Context context;
    public final LocationManager locationManager;
    public final NightCache cache = new NightCache();
    public static NightChecker instance;

    public static class NightCache {
        public boolean isNight;
        public long yesterdaySunset;
        public long todaySunrise;
        public long todaySunset;
        public long tomorrowSunrise;
        public long expiry;
    }

    public NightChecker(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    public static NightChecker getInstance(Context c) {
        if (instance == null) {
            // Uses the application context so that the shared instance does not keep a passed-in
            // Activity alive.
            Context context = c.getApplicationContext();
            instance = new NightChecker(
                    context,
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE)
            );
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public final Location getBestLastLocation() {
        Location coarse = null;
        Location fine = null;

        // Each provider is queried only when its permission is granted. With neither permission,
        // the method returns null.
        if (PermissionHelper.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            coarse = getLastLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (PermissionHelper.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fine = getLastLocation(LocationManager.GPS_PROVIDER);
        }

        if (fine != null && coarse != null) {
            // Picks the newer fix by timestamp. When both times are equal, the coarse fix wins.
            return fine.getTime() > coarse.getTime() ? fine : coarse;
        }
        return fine != null ? fine : coarse;
    }

    public final Location getLastLocation(String provider) {
        try {
            // A disabled provider, or any exception thrown by the lookup, yields null.
            if (locationManager.isProviderEnabled(provider)) {
                return locationManager.getLastKnownLocation(provider);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public boolean isNight() {
        NightCache cache = this.cache;

        if (isCacheValid()) {
            return cache.isNight;
        }

        Location location = getBestLastLocation();
        if (location != null) {
            updateCache(location);
            return cache.isNight;
        }

        // Without a location, treat 22:00 to 06:00 as night
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // This fallback is not cached, so the next call tries to get a location again.
        return hour < 6 || hour >= 22;
    }

    public final boolean isCacheValid() {
        // expiry starts at 0, so the first call always misses the cache.
        return cache.expiry > System.currentTimeMillis();
    }

    public final void updateCache(Location location) {
        NightCache cache = this.cache;

        SunTimes solar = SunTimes.getInstance();
        long now = System.currentTimeMillis();
        long DAY = 86400000L;

        // The same SunTimes instance overwrites its fields on each calculate call, so each value
        // is read right after its own call. The yesterday and tomorrow calls only supply the outer
        // sunset and sunrise.
        solar.calculate(now - DAY, location.getLatitude(), location.getLongitude());
        long yesterdaySunset = solar.sunset;

        solar.calculate(now, location.getLatitude(), location.getLongitude());
        // Only the calculation for the current time decides the night flag.
        boolean isNight = solar.state == 1;
        long todaySunrise = solar.sunrise;
        long todaySunset = solar.sunset;

        solar.calculate(now + DAY, location.getLatitude(), location.getLongitude());
        long tomorrowSunrise = solar.sunrise;

        // Valid until a minute after the next sunrise or sunset; without sun times, for half a day
        long validity = 0L;
        // A -1 sunrise or sunset is treated as having no usable times, and the answer is then kept
        // for twelve hours.
        if (todaySunrise == -1L || todaySunset == -1L) {
            validity = now + DAY / 2L;
        } else {
            // Examples: after today's sunset, the cache expires at tomorrow's sunrise plus 60 s.
            // Between sunrise and sunset, it expires at today's sunset plus 60 s. Before sunrise,
            // it expires at today's sunrise plus 60 s. The extra minute makes sure the recheck
            // falls after the change.
            if (now > todaySunset) {
                validity += tomorrowSunrise;
            } else if (now > todaySunrise) {
                validity += todaySunset;
            } else {
                validity += todaySunrise;
            }
            validity += 60000L;
        }

        cache.isNight = isNight;
        cache.yesterdaySunset = yesterdaySunset;
        cache.todaySunrise = todaySunrise;
        cache.todaySunset = todaySunset;
        cache.tomorrowSunrise = tomorrowSunrise;
        cache.expiry = validity;
    }
}
