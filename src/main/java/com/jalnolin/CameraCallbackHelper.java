/*
 * Calls onCameraAccessPrioritiesChanged on the given availability callback and nothing else.
 */
package com.jalnolin;

import android.hardware.camera2.CameraManager;

public class CameraCallbackHelper {
    public static void notifyAccessPrioritiesChanged(CameraManager.AvailabilityCallback delegate) {
        delegate.onCameraAccessPrioritiesChanged();
    }
}
