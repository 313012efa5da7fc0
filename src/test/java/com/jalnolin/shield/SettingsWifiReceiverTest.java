package com.jalnolin.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.jalnolin.AppState;
import com.jalnolin.host.Screens;
import com.jalnolin.host.Wifi;
import com.jalnolin.jkbmpay.PreLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsWifiReceiverTest {

    @After
    public void putBack() {
        Screens.closeAll();
        ShieldApplication.receiverPending = false;
        ShieldApplication.setSsid(null);
        ShieldApplication.setWifiError(false);
        AppState.lastResponse = "";
        AppState.insecureWifiWarned = false;
    }

    @Test
    public void afterTheShieldsChecksPassAnOpenWifiBringsItsAlert() {
        Screens.open(PreLogin.class);
        Wifi.join("CafeFree", "[ESS]");
        assertNull("no watch before the checks pass", ShadowAlertDialog.getLatestAlertDialog());

        ShieldApplication.receiverPending = true; // as DynamicCheck sets it when its checks pass
        Screens.open(PreLogin.class);
        Wifi.join("CafeFree", "[ESS]");

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Security Alert!", String.valueOf(shadowOf(alert).getTitle()));
        assertEquals("You are using an Insecure Wi-Fi network. Secure Wi-Fi network is recommended !!", String.valueOf(shadowOf(alert).getMessage()));
        assertEquals("CafeFree", ShieldApplication.getSsid());
    }
}
