/*
 * Forwards start and stop callbacks to the target's onStarted and onStopped; create and destroy
 * are ignored.
 */
package com.jalnolin;

public class LifecycleForwarder implements LifecycleCallbacks {
    public final LifecycleTarget target;

    public LifecycleForwarder(LifecycleTarget target) {
        this.target = target;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
        this.target.onStarted();
    }

    @Override
    public void onStop() {
        this.target.onStopped();
    }

    @Override
    public void onDestroy() {
    }
}
