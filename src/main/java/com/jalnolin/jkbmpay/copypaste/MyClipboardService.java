/*
 * Clears the system clipboard one minute after each start request, and again when the service is
 * destroyed, by replacing the primary clip with an empty plain-text clip. Binding returns a binder
 * that declares no methods, so a bound client gets no extra control.
 */
package com.jalnolin.jkbmpay.copypaste;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MyClipboardService extends Service {

    public final IBinder binder = new ClipboardBinder();

    // Binder returned to clients bound to this service
    public class ClipboardBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Each start call posts its own delayed clear. The no-argument Handler uses the calling
     * thread's looper, which for onStartCommand is the main thread, so clearClipboard runs there.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Schedule the clipboard clear after 1 minute
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clearClipboardFromTimer(MyClipboardService.this);
            }
        }, 60000);  // 60000 milliseconds = 1 minute

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again, which arms a new timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearClipboard();
    }

    public final void clearClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // Set clipboard to an empty value (clear the clipboard)
            ClipData clip = ClipData.newPlainText("text", "");
            clipboardManager.setPrimaryClip(clip);
        }
    }

    public static void clearClipboardFromTimer(MyClipboardService service) {
        service.clearClipboard();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Any exception from the superclass is recorded to Crashlytics instead of being thrown.
        try {
            super.onTaskRemoved(rootIntent);
        } catch (Exception ex) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(ex);
        }
    }
}
