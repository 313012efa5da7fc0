/*
 * Opens the contacts picker once the permission handler reports that every requested permission is
 * granted. It builds a pick intent over phone-number rows and launches it through the fragment's
 * registered result launcher. A denial does nothing.
 */
package com.jalnolin;

import android.content.Intent;
import android.provider.ContactsContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Opens the contacts picker once READ_CONTACTS has been granted. */
public class ContactPermissionCallback extends PermissionRequestHandler {
    public final ImpsP2pFragment fragment;

    public ContactPermissionCallback(ImpsP2pFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionDenied(String denialMessage) {
    }

    @Override
    public void onAllGranted() {
        try {
            Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // The launcher is registered in the fragment's onViewCreated. Any exception from the
            // launch is recorded rather than thrown.
            ImpsP2pFragment.getResultLauncher(fragment).launch(contactIntent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
