package com.jalnolin.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.jalnolin.jkbmpay.DisclaimerDialog;
import com.jalnolin.jkbmpay.OnBoarding;
import com.jalnolin.jkbmpay.PermissionDialog;
import com.jalnolin.jkbmpay.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import stub.bank.BankServer;

/**
 * Tests' helper: one bank stand-in for the whole test run (the app keeps the server's address for the life of the
 * process, as ApiServiceProvider does), and the program's start behind the gate up to the screen it opens.
 */
public final class AppStart {
    public static final String DEVICE_ID = "5f1c2a9be03d4e71";
    private static BankServer bank;

    private AppStart() {
    }

    public static synchronized BankServer bank() throws IOException {
        if (bank == null) {
            bank = BankServer.start(0);
            System.setProperty("jkbmpay.baseUrl", bank.baseUrl());
            System.setProperty("jkbmpay.publicKey", bank.publicKeyBase64());
        }
        return bank;
    }

    /** Waits a tap's debounce, then taps the view. */
    public static void tap(View root, int id) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts OnBoarding on a phone with the given Android id, goes behind the gate, accepts the disclaimer and the
     * permission prompts, and returns the Intent of the screen the start opens (null if none within ten seconds).
     */
    public static Intent start(String deviceId) throws Exception {
        bank();
        PermissionDialog.lastClickTime = 0; // the app's static outlives a test, while each test's clock starts afresh
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        OnBoarding activity = Robolectric.buildActivity(OnBoarding.class).setup().get();
        activity.onSecureProceed();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("DISCLAIMER") == null; i++) {
            Thread.sleep(50); // the dynamic-link lookup answers on a worker thread before the disclaimer shows
            ShadowLooper.idleMainLooper();
        }

        View disclaimer = ((DisclaimerDialog) activity.getSupportFragmentManager().findFragmentByTag("DISCLAIMER")).getView();
        tap(disclaimer, R.id.checkboxHide);
        tap(disclaimer, R.id.btnProceed);
        View permission = ((PermissionDialog) activity.getSupportFragmentManager().findFragmentByTag("LOCATION_PERMISSION")).getView();
        tap(permission, R.id.btn_allow);

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        for (int i = 0; i < 200; i++) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next; // an Intent without a component is the system's permission prompt, answered above
            }
        }
        return null;
    }
}
