/*
 * Reads and writes a view's transition alpha and falls back to its plain alpha when the platform
 * lacks those methods. The flag is static and shared by every instance, so one failure switches
 * all instances to plain alpha.
 */
package com.jalnolin;

import android.annotation.SuppressLint;
import android.view.View;

public class TransitionAlphaHelper extends ViewUtilsImpl {
    public static boolean transitionAlphaSupported = true;

    public TransitionAlphaHelper() {
    }

    @SuppressLint({"NewApi"})
    @Override
    public void setAlpha(View view, float alpha) {
        if (transitionAlphaSupported) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            }
            catch (NoSuchMethodError unused) {
                // After this, every later call on any instance skips the try and goes straight to
                // the plain alpha path.
                transitionAlphaSupported = false;
            }
        }
        view.setAlpha(alpha);
    }

    @SuppressLint({"NewApi"})
    @Override
    public float getAlpha(View view) {
        if (transitionAlphaSupported) {
            try {
                return view.getTransitionAlpha();
            }
            catch (NoSuchMethodError unused) {
                transitionAlphaSupported = false;
            }
        }
        return view.getAlpha();
    }

    @Override
    public void resetTransform(View view) {
    }

    @Override
    public void onEnd(View view) {
    }
}
