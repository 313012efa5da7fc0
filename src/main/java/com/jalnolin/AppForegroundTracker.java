package com.jalnolin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Turns activity start and stop callbacks into app-wide RESUMED and PAUSED events on one
 * registry.
 */
public class AppForegroundTracker implements LifecycleProvider {

    public final LifecycleRegistry lifecycleRegistry;
    public static AppForegroundTracker instance;
    public int startedCount = 0;
    public boolean isInBackground = true;
    private Application application;
    private Application.ActivityLifecycleCallbacks callbacks;

    public AppForegroundTracker(Context context) {
        lifecycleRegistry = new LifecycleRegistry(this);
        registerCallbacks(context);
    }

    /**
     * Lazy singleton. It throws if the context's application context is not an Application.
     */
    public synchronized static LifecycleProvider getInstance(Context context) {
        if (instance == null) {
            if (context.getApplicationContext() instanceof Application) {
                instance = new AppForegroundTracker(context);
            } else {
                throw new IllegalStateException(
                        "Not able to monitor application state. The context is not of type " +
                                " Application");
            }
        }
        return instance;
    }

    @Override
    public ListenableState getLifecycle() {
        return lifecycleRegistry;
    }

    public void onStop() {
        // Keeps the count at zero or above if a stop arrives without a matching start.
        if (startedCount > 0) {
            startedCount--;
        }
        // PAUSED is sent on every stop that leaves the count at zero, including repeated ones.
        if (startedCount == 0) {
            isInBackground = true;
            lifecycleRegistry.dispatch(LifecycleEvent.PAUSED);
        }
    }

    public void onStart() {
        startedCount++;
        // RESUMED is sent only on the step from zero to one while in background. Further started
        // activities send nothing.
        if (startedCount == 1 && isInBackground) {
            lifecycleRegistry.dispatch(LifecycleEvent.RESUMED);
            isInBackground = false;
        }
    }

    public void registerCallbacks(Context context) {
        application = (Application) context.getApplicationContext();

        callbacks = new ActivityLifecycleAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                AppForegroundTracker.this.onStart();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppForegroundTracker.this.onStop();
            }
        };
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void destroy() {
        // The callbacks are unregistered and the static reference is cleared. The next getInstance
        // builds a new tracker, which registers its own callbacks.
        if (application != null && callbacks != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        instance = null;
    }
}
