package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.OnBoarding;
import com.jalnolin.jkbmpay.PreLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.TimeUnit;

/** The client transport against the bank's stand-in: INITNAT handshake, encrypted requests, and their error replies. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    private static final String DEVICE = "7a3e90c1d2b44f05";
    private String userId, userName, mobileNumber;
    private boolean loaded;
    private org.json.simple.JSONArray topics;

    @Before
    public void keep() {
        userId = AppState.userId;
        userName = AppState.userName;
        mobileNumber = AppState.mobileNumber;
        loaded = AppState.loaded;
        topics = AppState.topics;
    }

    @After
    public void putBack() {
        AppState.userId = userId;
        AppState.userName = userName;
        AppState.mobileNumber = mobileNumber;
        AppState.loaded = loaded;
        AppState.topics = topics;
        AppState.publicKey = null; // read again from the setting on next use
    }

    @Test
    public void theBankKnowsARegisteredDeviceFromItsEncryptedRequest() throws Exception {
        AppStart.start(DEVICE);
        AppStart.bank().registerDevice(AppState.getImeiNumber(), "RAVI02");

        Intent next = settle(restart());

        assertEquals(PreLogin.class.getName(), next.getComponent().getClassName());
        assertEquals("RAVI02", AppState.getUserId());
        assertEquals("9800000002", AppState.getMobileNumber());
    }

    @Test
    public void aHandshakeUnderAWrongKeyIsAnsweredWithAnErrorTheAppShows() throws Exception {
        AppStart.start(DEVICE);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        AppState.publicKey = (RSAPublicKey) generator.generateKeyPair().getPublic();

        assertNull(settle(restart()));
        assertEquals("Session Expired!!!", message(ShadowDialog.getLatestDialog()));
    }

    /** Starts the app again behind the gate on a phone whose user has accepted the disclaimer and allowed the permissions. */
    private static OnBoarding restart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        OnBoarding activity = Robolectric.buildActivity(OnBoarding.class).setup().get();
        activity.onSecureProceed();
        return activity;
    }

    /** The screen the start opens, or null once it shows a message instead (or after five seconds). */
    private static Intent settle(OnBoarding activity) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static String message(Dialog dialog) {
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : String.valueOf(text.getText());
    }
}
