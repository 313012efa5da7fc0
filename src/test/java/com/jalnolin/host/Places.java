package com.jalnolin.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tests' and the host's helper: where the phone is. Its location providers (GPS and network) report the fix to each
 * listener that asks for updates, and its geocoder (this class shadows android.location.Geocoder) answers the place's
 * address for it. The phone starts in Kochi, at Marine Drive.
 */
@Implements(Geocoder.class)
public class Places {
    private static double latitude = 9.9816, longitude = 76.2755;
    private static String place = "Marine Drive, Kochi, Kerala 682031";
    private static final Set<LocationListener> told = Collections.newSetFromMap(new WeakHashMap<>());

    /** The phone is now at this point, its address the place named; the providers report it to their listeners. */
    public static void at(double lat, double lon, String address) {
        latitude = lat;
        longitude = lon;
        place = address;
        told.clear();
        report();
    }

    /** Each provider reports the fix if a listener has not heard it yet (as a provider does to a new listener). */
    public static void report() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true); // location is on, by GPS and by network
            List<LocationListener> listening = shadowOf(manager).getLocationUpdateListeners(provider);
            if (told.containsAll(listening)) continue;
            told.addAll(listening);
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(provider.equals(LocationManager.GPS_PROVIDER) ? 8 : 40);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    private static List<Address> address(double lat, double lon) {
        Address found = new Address(Locale.getDefault());
        found.setAddressLine(0, place);
        found.setLatitude(lat);
        found.setLongitude(lon);
        return Collections.singletonList(found);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int maxResults) {
        return address(lat, lon);
    }

    @Implementation
    protected void getFromLocation(double lat, double lon, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(address(lat, lon));
    }
}
