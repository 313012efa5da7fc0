/*
 * Handles the result of the location permission request made from OnBoarding's permission dialog:
 * a denial closes OnBoarding, and a full grant moves on to its location-enabled check.
 */
package com.jalnolin.jkbmpay;

import com.jalnolin.PermissionRequestHandler;

public class LocationPermissionCallback extends PermissionRequestHandler {
    private final OnBoarding boarding;

    public LocationPermissionCallback(OnBoarding boarding) {
        this.boarding = boarding;
    }

    @Override
    public void onPermissionDenied(String denied) {
        boarding.finish();
    }

    @Override
    public void onAllGranted() {
        OnBoarding.checkLocationFrom(boarding);
    }
}
