package com.jalnolin.host;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests' helper: screens opened as the system opens them, and closed again after the test, so that what they
 * registered on the process-wide event bus does not outlive it.
 */
public final class Screens {
    private static final List<ActivityController<?>> open = new ArrayList<>();

    private Screens() {
    }

    public static <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        open.add(controller);
        return controller.get();
    }

    public static void closeAll() {
        for (ActivityController<?> controller : open) {
            controller.pause().stop().destroy();
        }
        open.clear();
    }
}
