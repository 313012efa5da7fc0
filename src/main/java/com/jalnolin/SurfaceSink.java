package com.jalnolin;

import android.util.Size;
import android.view.Surface;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * An output surface that receives frames.
 */
public interface SurfaceSink {

    /**
     * Sets the surface to draw into and its format.
     */
    void attachSurface(Surface surface, int format);

    /**
     * Returns a future that completes once the sink has released its surface.
     * By default it is already complete.
     */
    default ListenableFuture<Void> releaseFuture() {
        // Default for sinks that hold no surface to release, so callers waiting on release never
        // block on them.
        return FutureUtils.immediateFuture(null);
    }

    /**
     * The expected resolution of the surface passed via
     * {@link SurfaceSink#attachSurface(Surface, int)}.
     */
    void setResolution(Size resolution);

    /**
     * Called when the sink is no longer needed.
     */
    default void close() {
    }

    /**
     * Requests a frame.
     */
    void onRequest(CaptureBundle captureBundle);
}
