/*
 * Collects two device facts in a fixed order, first an emulator check and then the advertising ID,
 * and hands each result to a FlagListener. execute runs both steps either on the calling thread or
 * as one task on the cached thread pool made in the constructor. The context and listener are held
 * weakly, so a step does nothing once either one has been garbage-collected. releaseResources2
 * shuts the pool down, and the ExecutorService rejects an asynchronous execute made after that.
 */
package com.jalnolin;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceInfoTask {
    public WeakReference<Context> contextRef;
    public WeakReference<FlagListener> callbackRef;
    public boolean runSynchronously;
    public ExecutorService executor;
    /**
     * Passed unchanged to each EmulatorDetector this task creates.
     */
    public boolean checkEmulator;


    public DeviceInfoTask(Context context, FlagListener callback, boolean runSynchronously, boolean checkEmulator) {
        contextRef = new WeakReference<>(context);
        callbackRef = new WeakReference<>(callback);
        this.runSynchronously = runSynchronously;
        executor = Executors.newCachedThreadPool();
        this.checkEmulator = checkEmulator;
    }

    public void execute() {
        if (runSynchronously) {
            detectEmulator();
            fetchAdvertisingId();
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    detectEmulator();
                    fetchAdvertisingId();
                }
            });

        }
    }

    /**
     * Catches Throwable, not just Exception, so errors such as a missing Play Services class are
     * logged instead of escaping the worker thread. A null ID produces no callback at all.
     */
    public final void fetchAdvertisingId() {
        try {
            Context context = contextRef.get();
            FlagListener callback = callbackRef.get();
            if (context != null && callback != null) {
                // getAdvertisingIdInfo is a blocking call, which is one reason the default path
                // runs on the executor.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String advertisingId = adInfo.getId();
                if (advertisingId != null) {
                    callback.onTextChanged(advertisingId);
                }
            }
        } catch (Throwable e) {
            Logger4.logError("GenericUtilityTask", "Exception while getting Advertisement ID:Either necessary dependency is not added or Play Services is not available");
        }
    }

    /**
     * Reports runChecks through onFlagsRestored first and the detector's getName through
     * onCurrencySelected second. If runChecks throws, neither callback fires and only a debug line
     * is logged.
     */
    public final void detectEmulator() {
        try {
            Context context = contextRef.get();
            FlagListener callback = callbackRef.get();
            if (context != null && callback != null) {
                EmulatorDetector emulatorDetector = new EmulatorDetector(context, checkEmulator);
                boolean isRunningInEmulator = emulatorDetector.runChecks();
                callback.onFlagsRestored(isRunningInEmulator);
                callback.onCurrencySelected(emulatorDetector.getName());
            }
        } catch (Exception ex) {
            Logger4.logDebug("GenericUtilityTask", "Error while detecting emulator");
        }

    }

    /**
     * Static entry points that just forward to the instance methods on the given task.
     */
    public static void runEmulatorCheck(DeviceInfoTask task) { task.detectEmulator();}
    public static void runAdvertisingIdCheck(DeviceInfoTask task) {task.fetchAdvertisingId();}

    public void releaseResources2() {
        try {
            Logger4.logDebug("GenericUtilityTask","releaseResources()");
            // The null and isShutdown checks let repeated calls pass quietly; tasks already queued
            // still run after shutdown.
            if (this.executor != null && !executor.isShutdown())
                executor.shutdown();
        } catch (Exception exception) {
            Logger4.logException("GenericUtilityTask", exception);
        }

    }
}
