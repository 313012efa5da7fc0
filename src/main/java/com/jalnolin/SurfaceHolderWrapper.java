/*
 * Adapts an untyped object, which must be an OutputState, to the OutputConfigurationInfo.Impl
 * interface. The getters and setter cast the held object, and equality and hashing delegate to it.
 * OutputState stores the output's surfaces, size, format, rotation, high-speed flag and optional
 * physical camera ID. No platform output configuration object is exposed.
 */
package com.jalnolin;

import android.util.Size;
import android.view.Surface;

import java.util.List;
import java.util.Objects;

public class SurfaceHolderWrapper implements OutputConfigurationInfo.Impl {
    /**
     * Equality compares the scalar fields, then surfaces by identity.
     */
    public static final class OutputState {
        public List<Surface> surfaces;

        public String physicalCameraId;

        public Size size;

        public int imageFormat;

        public boolean highSpeed;

        public int rotation;

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof OutputState)) return false;

            OutputState otherOutputState = (OutputState) obj;
            if (!size.equals(otherOutputState.size) || imageFormat != otherOutputState.imageFormat
                    || rotation != otherOutputState.rotation
                    || highSpeed != otherOutputState.highSpeed
                    || !Objects.equals(physicalCameraId, otherOutputState.physicalCameraId)) {
                return false;
            }

            // Only the shorter list's length is compared, so lists that differ only in extra
            // trailing surfaces still match.
            final int minLen = Math.min(surfaces.size(), otherOutputState.surfaces.size());
            Surface surface1, surface2;
            for (int i = 0; i < minLen; ++i) {
                surface1 = surfaces.get(i);
                surface2 = otherOutputState.surfaces.get(i);
                if (surface1 != surface2) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Each step XORs the next value into 31 times the running hash.
            int result = 31;
            // With rotation 90, the first step gives 90 ^ 961 = 923. Surfaces are left out of the
            // hash, so states that are equal under equals() still produce the same hash.
            result = rotation ^ (31 * result);
            result = size.hashCode() ^ (31 * result);
            result = imageFormat ^ (31 * result);
            result = (highSpeed ? 1 : 0) ^ (31 * result);
            result = (physicalCameraId == null ? 0 : physicalCameraId.hashCode()) ^ (31 * result);

            return result;
        }
    }

    /**
     * Must hold an OutputState; any other type makes the getters and setter throw
     * ClassCastException.
     */
    public final Object mObject;

    public SurfaceHolderWrapper(Object object) {
        mObject = object;
    }

    @Override
    public String getPhysicalCameraId() {
        final OutputState objectState = (OutputState) mObject;
        return objectState.physicalCameraId;
    }

    @Override
    public void setPhysicalCameraId(String physicalCameraId) {
        ((OutputState) mObject).physicalCameraId = physicalCameraId;
    }

    @Override
    public Object getOutputConfiguration() {
        return null;
    }

    @Override
    public Surface getSurface() {
        List<Surface> surfaces = ((OutputState) mObject).surfaces;
        // An empty surface list yields null rather than throwing.
        return surfaces.size() == 0 ? null : surfaces.get(0);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SurfaceHolderWrapper)) return false;
        return Objects.equals(mObject, ((SurfaceHolderWrapper) obj).mObject);
    }

    @Override
    public int hashCode() {
        return mObject.hashCode();
    }
}
