/*
 * Exposes a scheduler built on a Handler for the main Looper. The static field is set once through
 * SchedulerPlugins.initScheduler, with a Callable that returns the holder's scheduler.
 * getScheduler passes that field through SchedulerPlugins.onScheduler on every call.
 */
package com.jalnolin;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

public final class SchedulerProvider {
    public static final WorkScheduler scheduler = SchedulerPlugins.initScheduler(new Callable<WorkScheduler>() {
        @NonNull
        @Override
        public WorkScheduler call() {
            return MainThreadHolder.mainThreadScheduler;
        }
    });

    @NonNull
    public static WorkScheduler getScheduler() {
        return SchedulerPlugins.onScheduler(scheduler);
    }

    public static final class MainThreadHolder {
        public static final WorkScheduler mainThreadScheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }
}
