/*
 * Opens the system picker for phone-number contacts from the given fragment once every requested
 * permission is granted, so the chosen contact returns to that fragment under
 * CONTACT_REQUEST_CODE. A failure to start the picker is reported to Firebase Crashlytics instead
 * of being thrown, and a denied permission does nothing.
 */
package com.jalnolin;

import android.content.Intent;
import android.provider.ContactsContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Launches the phone contact picker once the permission callback reports success.
 */
public class ContactPickHandler extends PermissionRequestHandler {
    public final QuickFundTransferFragment fragment;

    public ContactPickHandler(QuickFundTransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAllGranted() {
        try {
            Intent pickContact = new Intent(
                    Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            fragment.startActivityForResult(pickContact, QuickFundTransferFragment.CONTACT_REQUEST_CODE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onPermissionDenied(String permission) {
    }
}
