package com.jalnolin.jkbmpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.jalnolin.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stub.bank.BankServer;

/** Behind the gate, the start runs through the disclaimer, the permissions and the stand-in's handshake to PreLogin. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    private BankServer server;

    @Before
    public void startTheBank() throws Exception {
        server = BankServer.start(0);
        System.setProperty("jkbmpay.baseUrl", server.baseUrl());
        System.setProperty("jkbmpay.publicKey", server.publicKeyBase64());
    }

    @After
    public void stopTheBank() {
        server.stop();
        System.clearProperty("jkbmpay.baseUrl");
        System.clearProperty("jkbmpay.publicKey");
    }

    private static void tap(View root, int id) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void behindTheGateTheStartReachesPreLoginWithASession() throws Exception {
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a9be03d4e71");
        OnBoarding activity = Robolectric.buildActivity(OnBoarding.class).setup().get();
        activity.onSecureProceed();
        ShadowLooper.idleMainLooper();

        View disclaimer = ((DisclaimerDialog) activity.getSupportFragmentManager().findFragmentByTag("DISCLAIMER")).getView();
        tap(disclaimer, R.id.checkboxHide);
        tap(disclaimer, R.id.btnProceed);
        View permission = ((PermissionDialog) activity.getSupportFragmentManager().findFragmentByTag("LOCATION_PERMISSION")).getView();
        tap(permission, R.id.btn_allow);

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null; // the system's permission prompt, answered above
            }
        }

        assertEquals(PreLogin.class.getName(), next.getComponent().getClassName());
        assertFalse(AppState.getDeviceToken().isEmpty());
    }
}
