/*
 * Wraps a camera output configuration and picks its implementation by API level:
 * PhysicalCameraConfig from API 28 on, OutputConfigBase below that. Every getter and setter
 * forwards to impl, and equality and hashing are delegated to it too. Two wrappers are therefore
 * equal exactly when their implementations are equal.
 */
package com.jalnolin;

import android.hardware.camera2.params.OutputConfiguration;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class OutputConfigurationCompat {
    public final Impl impl;

    public OutputConfigurationCompat(@NonNull Surface surface) {
        if (Build.VERSION.SDK_INT >= 28) {
            this.impl = new PhysicalCameraConfig(surface);
            return;
        }
        this.impl = new OutputConfigBase(surface);
    }

    /**
     * Used by wrap; impl is stored as given.
     */
    public OutputConfigurationCompat(@NonNull Impl impl) {
        this.impl = impl;
    }

    public interface Impl {
        String getPhysicalCameraId();
        void setPhysicalCameraId(String physicalCameraId);
        Object getOutputConfiguration();
        Surface getSurface();
    }


    /**
     * Returns null for a null argument or when the chosen factory method returns null. An argument
     * that is not an OutputConfiguration throws ClassCastException.
     */
    public static OutputConfigurationCompat wrap(@Nullable Object outputConfiguration) {
        if (outputConfiguration == null) {
            return null;
        }
        OutputConfigBase impl;
        if (Build.VERSION.SDK_INT >= 28) {
            impl = PhysicalCameraConfig.fromConfiguration(
                    (OutputConfiguration)outputConfiguration);
        } else {
            impl = OutputConfigBase.fromOutputConfiguration(
                    (OutputConfiguration)outputConfiguration);
        }
        if (impl == null) return null;

        return new OutputConfigurationCompat(impl);
    }

    public String getPhysicalCameraId() {
        return impl.getPhysicalCameraId();
    }
    public Surface getSurface2 () { return impl.getSurface (); }
    public void setPhysicalCameraId(String physicalCameraId) {
        impl.setPhysicalCameraId(physicalCameraId);
    }

    public Object getOutputConfiguration() { return impl.getOutputConfiguration(); }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without touching impl.
        if (!(obj instanceof OutputConfigurationCompat)) {
            return false;
        }
        return impl.equals(((OutputConfigurationCompat)obj).impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }
}
