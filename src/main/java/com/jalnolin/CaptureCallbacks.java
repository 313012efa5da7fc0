/*
 * Turns a tree of session callbacks into one CameraCaptureSession.CaptureCallback.
 * collectCallbacks walks groups depth-first, takes each holder's callback as it is and wraps every
 * other node in an adapter. toCaptureCallback then returns the single result directly or hands the
 * list to CallbackMerger.
 */
package com.jalnolin;

import android.hardware.camera2.CameraCaptureSession;

import java.util.ArrayList;
import java.util.List;

public final class CaptureCallbacks {
    public CaptureCallbacks() {}
    public static CameraCaptureSession.CaptureCallback toCaptureCallback(AbstractCallbacks sessionStateCallback) {
        if (sessionStateCallback == null) {
            return null;
        }
        List<CameraCaptureSession.CaptureCallback> callbacks = new ArrayList<>();
        collectCallbacks(sessionStateCallback, callbacks);
        // A single collected callback is returned unwrapped; zero or several go through
        // CallbackMerger.merge.
        return callbacks.size() == 1 ? callbacks.get(0) : CallbackMerger.merge(callbacks);
    }
    public static void collectCallbacks(AbstractCallbacks sessionStateCallback, List<CameraCaptureSession.CaptureCallback> callbacks) {
        // Recursion keeps group order, so a group of [A, group [B], C] yields A, B, C.
        if (sessionStateCallback instanceof CallbackGroup) {
            for (AbstractCallbacks subCallback : ((CallbackGroup) sessionStateCallback).getCallbacks()) {
                collectCallbacks(subCallback, callbacks);
            }
        } else if (sessionStateCallback instanceof CaptureCallbackHolder) {
            callbacks.add(((CaptureCallbackHolder) sessionStateCallback).getCaptureCallback());
        } else {
            // Any other callback is wrapped in an adapter
            callbacks.add(new CallbackAdapter(sessionStateCallback));
        }
    }
}
