package com.jalnolin;

import android.app.Application;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.jalnolin.shield.RemoteAccessCheckService;
import com.jalnolin.shield.ShieldApplication;

/**
 * Watches displays while RemoteAccessCheckService runs. A display that is added or changed and
 * is neither built in nor secure (a screen share or remote session mirroring the phone) is
 * reported to the ShieldApplication's onRemoteServiceEvent.
 */
public class VirtualDisplayListener implements DisplayManager.DisplayListener {

    private final RemoteAccessCheckService service;

    public VirtualDisplayListener(RemoteAccessCheckService service) {
        this.service = service;
    }

    @Override
    public void onDisplayAdded(int displayId) {
        checkDisplay(displayId);
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        checkDisplay(displayId);
    }

    public void checkDisplay(int displayId) {
        if (service.displayManager == null || displayId == Display.DEFAULT_DISPLAY) {
            return;
        }
        Display display = service.displayManager.getDisplay(displayId);
        if (display == null) {
            return;
        }
        String name = display.getName();
        boolean builtIn = name != null && name.toUpperCase().startsWith("BUILT");
        boolean secure = (display.getFlags() & Display.FLAG_SECURE) != 0;
        if (!builtIn && !secure) {
            Application application = service.getApplication();
            if (application instanceof ShieldApplication) {
                ((ShieldApplication) application).onRemoteServiceEvent(true,
                        "Virtual display detected: " + name + " (ID " + displayId + ")");
            }
        }
    }
}
