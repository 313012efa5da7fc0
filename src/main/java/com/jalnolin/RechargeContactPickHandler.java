package com.jalnolin;

import android.content.Intent;
import android.provider.ContactsContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Opens the phone contact picker for the mobile recharge screen once READ_CONTACTS is granted; the
 * pick comes back to the fragment under its contactRequestCode.
 */
public class RechargeContactPickHandler extends PermissionRequestHandler {
    public final MobileRechargeFragment fragment;

    public RechargeContactPickHandler(MobileRechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAllGranted() {
        try {
            Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            fragment.startActivityForResult(pickContact, MobileRechargeFragment.contactRequestCode);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A denial does nothing, and the picker is not opened.
     */
    @Override
    public void onPermissionDenied(String permission) {
    }
}
