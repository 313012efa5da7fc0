package com.jalnolin;

import android.util.Size;

import androidx.camera.core.k;

/**
 * Interface to access camera controller.
 */
public interface CameraController {

    /**
     * Returns the {@link k} that is
     * bound to the camera.
     */
    k getUseCase();

    /**
     * Check if a {@link k} can be used.
     */
    boolean isUseCaseSupported(k useCase);

    /**
     * Configure the use case size.
     * @param targetSize target size.
     * @param callback callback to be notified if target size changes.
     */
    void configureResolution(Size targetSize, FrameRequests.ResolutionCallback callback);

    /**
     * Set torch mode
     *
     * @param isEnabled Whether torch is on.
     */
    void setTorchEnabled(boolean isEnabled);

}
