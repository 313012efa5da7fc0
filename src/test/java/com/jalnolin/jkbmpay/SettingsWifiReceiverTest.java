package com.jalnolin.jkbmpay;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.jalnolin.AppState;
import com.jalnolin.host.Screens;
import com.jalnolin.host.Wifi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsWifiReceiverTest {

    @After
    public void putBack() {
        Screens.closeAll();
        AppState.lastResponse = "";
        AppState.insecureWifiWarned = false;
    }

    private static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null) {
                messages.add(String.valueOf(message.getText()));
            }
        }
        return messages;
    }

    @Test
    public void screenWarnsOnceWhenThePhoneJoinsAnOpenWifi() {
        Screens.open(PreLogin.class);

        Wifi.join("CafeFree", "[ESS]");
        assertEquals(1, shownMessages().size());
        assertEquals("You are using an Insecure Wi-Fi network. Secure Wi-Fi network is recommended !!", shownMessages().get(0));

        Wifi.join("CafeFree", "[ESS]");
        assertEquals("the same network warns once", 1, ShadowDialog.getShownDialogs().size());
    }
}
