/*
 * Opens the phone-number contact picker once READ_CONTACTS is granted. It starts the picker from
 * the payee fragment with CONTACT_PICK_REQUEST_CODE, so that fragment's onActivityResult reads the
 * chosen number. A launch failure is only recorded to Crashlytics, and a denial does nothing.
 */
package com.jalnolin;

import android.content.Intent;
import android.provider.ContactsContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

class ContactPermissionHandler extends PermissionRequestHandler {

    private final IntraBankPayeeFragment fragment;

    ContactPermissionHandler(IntraBankPayeeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAllGranted() {
        try {
            Intent contactPickerIntent =
                    new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            fragment.startActivityForResult(contactPickerIntent, IntraBankPayeeFragment.CONTACT_PICK_REQUEST_CODE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onPermissionDenied(String permission) {
    }
}
