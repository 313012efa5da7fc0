/*
 * Forwards a lost-buffer event to a camera2 capture callback, calling its onCaptureBufferLost with
 * the same session, request, target surface and frame number unchanged.
 */
package com.jalnolin;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

public class CameraCaptureHelper {
    public static void dispatchBufferLost(CameraCaptureSession.CaptureCallback captureCallback, CameraCaptureSession session, CaptureRequest request, Surface target, long frameNumber) {
        captureCallback.onCaptureBufferLost(session, request, target, frameNumber);
    }
}
