package com.jalnolin.jkbmpay.copypaste;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyClipboardServiceTest {

    private ClipboardManager clipboard() {
        return (ClipboardManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private String clip() {
        return String.valueOf(clipboard().getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void copiedTextIsClearedAfterAMinute() {
        clipboard().setPrimaryClip(ClipData.newPlainText("account", "1234567890"));
        Robolectric.buildService(MyClipboardService.class).create().startCommand(0, 1);

        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals("1234567890", clip());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("", clip());
    }

    @Test
    public void destroyingTheServiceClearsAtOnce() {
        clipboard().setPrimaryClip(ClipData.newPlainText("account", "1234567890"));
        Robolectric.buildService(MyClipboardService.class).create().startCommand(0, 1).destroy();
        assertEquals("", clip());
    }
}
