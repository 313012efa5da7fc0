package com.jalnolin.jkbmpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

    private static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return String.valueOf(text.getText());
    }

    @Test
    public void launcherStopsAtTheShieldsSecurityAlert() {
        OnBoarding activity = Robolectric.buildActivity(OnBoarding.class).setup().get();
        ShadowLooper.idleMainLooper();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals("Security Alert", String.valueOf(shadowOf(alert).getTitle()));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void behindTheGateARootAppStopsTheStart() {
        PackageInfo rootApp = new PackageInfo();
        rootApp.packageName = "com.topjohnwu.magisk";
        OnBoarding activity = Robolectric.buildActivity(OnBoarding.class).setup().get();
        shadowOf(activity.getPackageManager()).installPackage(rootApp);

        activity.onSecureProceed();
        ShadowLooper.idleMainLooper();

        assertTrue(message(ShadowDialog.getLatestDialog()).endsWith("will not run on Rooted Devices"));
    }

    @Test
    public void behindTheGateACleanDeviceGetsTheDisclaimer() throws Exception {
        OnBoarding activity = Robolectric.buildActivity(OnBoarding.class).setup().get();

        activity.onSecureProceed();
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("DISCLAIMER") == null; i++) {
            Thread.sleep(50); // the dynamic-link lookup before the disclaimer answers on another thread
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DISCLAIMER"));
    }
}
