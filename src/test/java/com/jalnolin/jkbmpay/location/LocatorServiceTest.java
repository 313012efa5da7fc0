package com.jalnolin.jkbmpay.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.jalnolin.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocatorServiceTest.PhoneGeocoder.class)
public class LocatorServiceTest {

    /** The phone's geocoding service: it knows one street. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener) {
            Address found = new Address(Locale.getDefault());
            found.setAddressLine(0, "Residency Road, Srinagar");
            listener.onGeocode(Collections.singletonList(found));
        }
    }
    private final String latitude = AppState.latitude, longitude = AppState.longitude, address = AppState.addressText;

    @After
    public void putBack() {
        AppState.latitude = latitude;
        AppState.longitude = longitude;
        AppState.addressText = address;
    }

    @Test
    public void aLocationFixReachesAppStateWithItsAddress() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ServiceController<LocatorService> service = Robolectric.buildService(LocatorService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.0737);
        fix.setLongitude(74.8090);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        assertEquals("34.0737", AppState.getLatitude());
        assertEquals("74.809", AppState.getLongitude());
        assertEquals("Residency Road, Srinagar,[74.809:34.0737]", AppState.getAddress());
        service.destroy();
    }
}
