/*
 * Holds one image together with the capture id read from its tag bundle under tagBundleKey. a(id)
 * passes the image to Futures.h when id matches that capture id and passes an
 * IllegalArgumentException to Futures.f otherwise. b() lists just that one id, and close() closes
 * the image.
 */
package com.jalnolin;

import androidx.camera.core.ImageProxy;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.List;

public final class SingleImageBundle implements CaptureBundle {

    public final int captureId;
    public final ImageProxy imageProxy;

    public SingleImageBundle(ImageProxy imageProxy, String tagBundleKey) {
        ImageInfo imageInfo = imageProxy.K();
        if (imageInfo == null) {
            throw new IllegalArgumentException("ImageProxy has no associated ImageInfo");
        }

        // The tag value must be an Integer; any other type throws ClassCastException.
        Integer id = (Integer) imageInfo.a().c(tagBundleKey);
        if (id == null) {
            throw new IllegalArgumentException("ImageProxy has no associated tag");
        }

        captureId = id;
        this.imageProxy = imageProxy;
    }

    @Override
    public ListenableFuture<ImageProxy> a(int id) {
        if (id != captureId) {
            return Futures.f(
                    new IllegalArgumentException("Capture id does not exist in the bundle"));
        }
        return Futures.h(imageProxy);
    }

    @Override
    public List<Integer> b() {
        return Collections.singletonList(captureId);
    }

    public void close() {
        imageProxy.close();
    }

}
