package com.jalnolin.shield;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.view.Display;

import com.jalnolin.VirtualDisplayListener;

public class RemoteAccessCheckService extends Service {
    public static final int DEFAULT_STATE = 0;
    public VirtualDisplayListener displayListener;
    public DisplayManager displayManager;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.displayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
        VirtualDisplayListener displayListener = new VirtualDisplayListener(this);
        this.displayListener = displayListener;
        this.displayManager.registerDisplayListener(displayListener, null);

        this.checkVirtualDisplays();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.displayManager != null && this.displayListener != null) {
            this.displayManager.unregisterDisplayListener(this.displayListener);
        }
    }
    public final void checkVirtualDisplays() {
        for (Display display : displayManager.getDisplays()) {
            // Displays 0 and 2 are skipped
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY && display.getDisplayId() != 2) {
                String name = display.getName();
                int flags = display.getFlags();
                if (name != null && !name.toUpperCase().startsWith("BUILT") && (flags & Display.FLAG_SECURE) == 0) {
                    String message = "Warning \n Virtual display detected: " + display.getName();
                    message += "\n Display ID: " + display.getDisplayId();
                    message += "\n Flag: " + display.getFlags();
                    if (getApplication() instanceof ShieldApplication) ((ShieldApplication) getApplication()).onRemoteServiceEvent(true, message);
                    return;
                }
            }
        }
    }
}
