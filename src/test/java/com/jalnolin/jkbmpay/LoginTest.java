package com.jalnolin.jkbmpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.PinEntryDialog;
import com.jalnolin.PreLoginFragment;
import com.jalnolin.host.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stub.bank.Bank;

/** A registered device logs in on PreLogin with its MPIN (doLogin at the bank's stand-in) and lands on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String DEVICE = "a1b2c3d4e5f60718";

    @After
    public void unlock() throws Exception {
        AppStart.bank().inBank(bank -> {
            Bank.Customer c = bank.customer("RAVI02");
            c.mpinTries = 0;
            c.mpinBlocked = false;
            return null;
        });
        AppState.loggedIn = false;
    }

    static PreLogin preLogin() throws Exception {
        return AppStart.preLogin(DEVICE, "RAVI02");
    }

    static Intent login(PreLogin activity, String mpin) throws Exception {
        return AppStart.login(activity, mpin);
    }

    /** The message of the app's error dialog on screen. */
    static String error() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void theRightMpinOpensTheHomeScreenLoggedIn() throws Exception {
        Intent home = login(preLogin(), "333333");

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(AppState.isSessionActive());
        assertEquals("RAVI02", AppState.getCustomerId());
        assertEquals(2, ((org.json.simple.JSONArray) AppState.setSettings.getData().get("FRMAC")).size());
    }

    @Test
    public void aWrongMpinIsRefusedWithTheTriesLeftAndRepeatedOnesLockIt() throws Exception {
        PreLogin activity = preLogin();

        assertNull(login(activity, "123456"));
        assertEquals("Invalid MPIN. 2 attempts left.", error());
        assertFalse(AppState.isSessionActive());
        assertNull(login(activity, "123456"));
        assertNull(login(activity, "123456"));
        assertTrue(error().toUpperCase().contains("MPIN HAS BEEN BLOCKED"));

        assertNull(login(activity, "333333"));
        assertTrue(error().toUpperCase().contains("MPIN IS LOCKED"));
        assertFalse(AppState.isSessionActive());
        assertFalse(activity.isFinishing());
    }
}
