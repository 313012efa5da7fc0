/*
 * Follows the same flow as CameraPermissionListener. A denial shows the same camera-permission
 * message. Full grant launches the image picker with cropping, compress(1024), a 620 by 620 size
 * cap, PNG and JPEG gallery types, and request code 101.
 */
package com.jalnolin;

import android.annotation.SuppressLint;

public class ImagePickPermissionListener extends PermissionRequestHandler {
    public final HomeFragment homeFragment;

    public ImagePickPermissionListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }


    @Override
    public void onPermissionDenied(String permission) {
        homeFragment.showErrorOnUi("Sorry, we need Camera Permission to continue.");
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onAllGranted() {
        ImagePickerHelper.ImagePickerBuilder
                .with(homeFragment)
                .crop()
                .compress(1024)
                .maxResultSize(620, 620)
                .galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"})
                .start(101);
    }
}
