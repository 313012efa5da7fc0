package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnolin.jkbmpay.PreLogin;
import com.jalnolin.jkbmpay.R;

import com.jalnolin.host.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** The checks every screen runs as it opens (CommonActivity), on a screen of the app (PreLogin). */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
    private final Locale locale = Locale.getDefault();
    private final boolean secureScreen = AppState.secureScreen;

    @After
    public void putBack() {
        Screens.closeAll();
        Locale.setDefault(locale);
        AppState.secureScreen = secureScreen;
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void aPlainPhoneGetsTheScreenWithoutAlerts() {
        PreLogin screen = Screens.open(PreLogin.class);
        assertNotNull(screen.findViewById(R.id.container));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRootManagerAppBlocksTheScreen() {
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = RootChecker.ROOT_APPS[0];
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(magisk);

        PreLogin screen = Screens.open(PreLogin.class);
        assertNull("no layout behind the alert", screen.findViewById(R.id.container));
        assertEquals(screen.getString(R.string.app_name) + " will not run on Rooted Devices", latestMessage());
    }

    @Test
    public void usbDebuggingBringsTheSettingsAlert() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);

        PreLogin screen = Screens.open(PreLogin.class);
        assertEquals(screen.getString(R.string.app_name) + " will not run if your device is enabled with USB-Debugging option. Kindly disable to continue.", latestMessage());
    }

    @Test
    public void aPresentationDisplayIsCoveredWhenTheScreenResumes() {
        DisplayManager displays = (DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE);
        displays.createVirtualDisplay("Cast", 1280, 720, 320, null, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);

        Screens.open(PreLogin.class);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof PresentationDialog);
        assertTrue(shown.isShowing());
    }

    @Test
    public void secureScreenAndLanguageApplyAsTheScreenOpens() {
        AppState.secureScreen = true;
        RuntimeEnvironment.getApplication().getSharedPreferences("LANG_KEY", Context.MODE_PRIVATE).edit().putString("LANG_KEY", "hi").commit();

        PreLogin screen = Screens.open(PreLogin.class);
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(new Locale("hi", "IN"), Locale.getDefault());
        assertEquals("हिंदी", screen.langName);
    }
}
