package com.jalnolin;

import androidx.fragment.app.Fragment;

/**
 * The permission requests of the contact pickers, through the app's PermissionManager.
 */
public final class ContactPermissionManagerHolder {
    private static final ContactPermissionManagerHolder INSTANCE = new ContactPermissionManagerHolder();

    public static ContactPermissionManagerHolder getInstance() {
        return INSTANCE;
    }

    public void request(Fragment fragment, String[] permissions, BasePermissionHandler handler) {
        handler.fragment = fragment;
        PermissionManager.getInstance().requestPermissions(fragment, permissions, handler);
    }
}
