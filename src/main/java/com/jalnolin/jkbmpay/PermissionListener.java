package com.jalnolin.jkbmpay;

import unnamed.PermissionCallback;

public class PermissionListener extends PermissionCallback {
    private final OnBoarding boarding;

    public PermissionListener(OnBoarding boarding) {
        this.boarding = boarding;
    }

    @Override
    public void onDenied(String deniedMessage) {
        boarding.finish();
    }

    @Override
    public void onGranted() {
        OnBoarding.checkLocationFromCallback(boarding);
    }
}
