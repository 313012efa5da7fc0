package com.jalnolin;

import android.graphics.Rect;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.d;
import androidx.camera.core.k;

/**
 * Wraps another {@link k}, optionally reporting a different resolution and
 * keeping a crop rect clamped to that resolution.
 */
public final class CropRectImageProxy extends d {

    public final CaptureImageInfo imageInfo;

    public final int width;
    public final int height;
    public Rect cropRect;

    /**
     * Uses the wrapped image's own width and height.
     */
    public CropRectImageProxy(@NonNull k imageProxy,
           @NonNull CaptureImageInfo imageInfo) {
        this(imageProxy, null, imageInfo);
    }

    /**
     * Reports {@code resolution} as width and height, or the wrapped image's
     * values if {@code resolution} is {@code null}.
     */
    public CropRectImageProxy(@NonNull k imageProxy,
           @Nullable Size resolution,
           @NonNull CaptureImageInfo imageInfo) {
        super(imageProxy);
        // Width and height are fixed here and may differ from the wrapped image's.
        if (resolution == null) {
            width = super.getWidth();
            height = super.getHeight();
        } else {
            width = resolution.getWidth();
            height = resolution.getHeight();
        }
        this.imageInfo = imageInfo;
    }

    @Override
    public synchronized void J(@Nullable Rect cropRect) {
        if (cropRect != null) {
            // clamp the crop rect to the image dimensions
            cropRect = new Rect(cropRect);
            if (!cropRect.intersect(0, 0, getWidth(), getHeight())) {
                cropRect.setEmpty();
            }
        }
        this.cropRect = cropRect;
    }

    @NonNull
    @Override
    public CaptureImageInfo K() {
        return imageInfo;
    }

    @Override
    public synchronized int getHeight() {
        return height;
    }

    @Override
    public synchronized int getWidth() {
        return width;
    }
}
