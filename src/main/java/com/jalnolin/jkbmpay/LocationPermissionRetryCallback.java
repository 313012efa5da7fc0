/*
 * Same handling as LocationPermissionCallback, used when the location request is retried from the
 * Proceed dialog: a denial finishes OnBoarding, and a full grant rechecks that location is
 * enabled.
 */
package com.jalnolin.jkbmpay;

import com.jalnolin.PermissionRequestHandler;

public class LocationPermissionRetryCallback extends PermissionRequestHandler {
    private final OnBoarding onBoarding;

    public LocationPermissionRetryCallback(OnBoarding onBoarding) {
        this.onBoarding = onBoarding;
    }

    @Override
    public void onPermissionDenied(String denied) {
        onBoarding.finish();
    }

    @Override
    public void onAllGranted() {
        OnBoarding.checkLocationFrom(onBoarding);
    }
}
