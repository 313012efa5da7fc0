/*
 * Lazily creates one shared ScheduledExecutorService that runs its tasks through a Handler on the
 * main looper.
 */
package com.jalnolin;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledExecutorService;

public final class MainThreadExecutor {

    public static volatile ScheduledExecutorService executor;

    public static ScheduledExecutorService getExecutor() {
        // The second null check inside the lock stops two racing callers from each creating an
        // executor.
        if (executor != null) {
            return executor;
        }
        synchronized (MainThreadExecutor.class) {
            if (executor == null) {
                final Handler handler = new Handler(Looper.getMainLooper());
                executor = new HandlerScheduledExecutor(handler);
            }
        }
        return executor;
    }
}
