/*
 * Permission callback that, once READ_PHONE_STATE is granted, loads the active SIM subscriptions
 * into the owning SilentSMSActivity and starts its random-string request. A denial, or a null
 * subscription list, ends in an alert on that activity instead. The activity creates it in
 * onRetryPermission.
 */
package com.jalnolin.jkbmpay;

import android.annotation.SuppressLint;
import android.telephony.SubscriptionManager;

import com.jalnolin.PermissionRequestHandler;

public class PhoneStatePermissionCallback extends PermissionRequestHandler {
    public final SilentSMSActivity owner;

    public PhoneStatePermissionCallback(SilentSMSActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onPermissionDenied(String errorMessage) {
        owner.showOkAlert(owner, "Sorry, we need Phone State Permission to continue with registration process.");
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onAllGranted() {
        // The manager and list are written through the activity's static setters, so
        // selectSimAndSend and onServiceResponse later read these same fields.
        SilentSMSActivity.setSubscriptionManager(owner, SubscriptionManager.from(owner));
        SilentSMSActivity.setSubscriptionList(owner, SilentSMSActivity.getSubscriptionManager(owner).getActiveSubscriptionInfoList());
        if (SilentSMSActivity.getSubscriptionList(owner) == null) {
            owner.showErrorAlert(owner, "SIM unavailable");
        } else {
            // This literal has to match METHOD_RANDOMSTRING in SilentSMSActivity, because
            // addRequestParams compares the method name against it.
            SilentSMSActivity.sendRequest(owner, "getRandomString");
        }
    }
}
