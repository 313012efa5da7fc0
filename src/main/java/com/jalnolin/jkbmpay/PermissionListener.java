/*
 * Reacts to a permission request's outcome for an OnBoarding instance: a denial calls its finish,
 * while a full grant passes it to the static location check.
 */
package com.jalnolin.jkbmpay;

import com.jalnolin.PermissionRequestHandler;

public class PermissionListener extends PermissionRequestHandler {
    private final OnBoarding boarding;

    public PermissionListener(OnBoarding boarding) {
        this.boarding = boarding;
    }

    @Override
    public void onPermissionDenied(String deniedMessage) {
        // The denial message is not used here.
        boarding.finish();
    }

    @Override
    public void onAllGranted() {
        OnBoarding.checkLocationFrom(boarding);
    }
}
