package com.jalnolin;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jalnolin.jkbmpay.R;

/**
 * A permission request's outcome for a fragment: granted, denied, or denied for good (the system no longer asks, so
 * only the app's settings page can grant it).
 */
public abstract class BasePermissionHandler extends PermissionRequestHandler {
    public Fragment fragment;

    public abstract void onGranted();

    public abstract void onDenied(String permission, Fragment fragment);

    public abstract void onDeniedPermanently(String permission, Fragment fragment);

    @Override
    public void onAllGranted() {
        onGranted();
    }

    @Override
    public void onPermissionDenied(String permission) {
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            onDenied(permission, fragment);
        } else {
            onDeniedPermanently(permission, fragment);
        }
    }

    public void showSettingsDialog(String permissionName, Fragment fragment) {
        new MaterialAlertDialogBuilder(fragment.requireActivity(), R.style.AlertDialogTheme)
                .setTitle(fragment.getString(R.string.app_name))
                .setMessage(permissionName + " permission is needed. Allow it in Settings.")
                .setPositiveButton("Go to Settings", (dialog, which) -> fragment.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", fragment.requireActivity().getPackageName(), null))))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
