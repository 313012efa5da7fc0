/*
 * Adapter that lets subclasses receive drawable animation start and end events by overriding two
 * no-op methods. getPlatformCallback supplies the framework Animatable2.AnimationCallback that
 * forwards those events to them.
 */
package com.jalnolin;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public abstract class DrawableAnimationCallbacks {
    public Animatable2.AnimationCallback mPlatformCallback;

    /**
     * Lazily creates a framework animation callback that forwards its events
     * to this callback.
     *
     * @return framework animation callback equivalent to this callback
     */
    @NonNull
    public Animatable2.AnimationCallback getPlatformCallback() {
        // Created on first use and cached, so every call returns the same object, and that one
        // instance can be both registered and unregistered.
        if (mPlatformCallback == null) {
            mPlatformCallback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    DrawableAnimationCallbacks.this.onAnimationStart(drawable);
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    DrawableAnimationCallbacks.this.onAnimationEnd(drawable);
                }
            };
        }
        return mPlatformCallback;
    }

    public void onAnimationStart(@NonNull Drawable drawable) {
    }

    public void onAnimationEnd(@NonNull Drawable drawable) {
    }
}
