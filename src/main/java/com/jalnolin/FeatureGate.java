package com.jalnolin;

public class FeatureGate {

    public boolean enabled = false;
    public final boolean supportsId;

    public FeatureGate(ClassRegistry klass) {
        // Fixed at construction by whether klass.get(id.class) was non-null. enable and disable
        // never change it.
        this.supportsId = klass.get(id.class) != null;
    }

    public void disable() {
        enabled = false;
    }

    public void enable() {
        enabled = true;
    }

    // True only while enabled, for a value of 0, and when the id class is registered.
    public boolean isActiveFor(int sdkInt) {
        return enabled && sdkInt == 0 && supportsId;
    }
}
