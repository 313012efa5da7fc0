package com.jalnolin.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;

import com.jalnolin.jkbmpay.PreLogin;

import com.jalnolin.host.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RemoteAccessCheckServiceTest {

    @After
    public void putBack() {
        Screens.closeAll();
        ShieldApplication.receiverPending = false;
    }

    @Test
    public void aMirroringDisplayBringsTheScreenShareAlert() {
        ShieldApplication.receiverPending = true; // as DynamicCheck sets it when its checks pass
        PreLogin screen = Screens.open(PreLogin.class);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RemoteAccessCheckService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RemoteAccessCheckService.class, started).create().startCommand(0, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        DisplayManager displays = (DisplayManager) screen.getSystemService(Context.DISPLAY_SERVICE);
        displays.createVirtualDisplay("ScreenMirror", 720, 1280, 320, null, 0);
        ShadowLooper.idleMainLooper();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Security Alert!", String.valueOf(shadowOf(alert).getTitle()));
        assertTrue(String.valueOf(shadowOf(alert).getMessage()).contains("close the screen sharing app"));
    }
}
