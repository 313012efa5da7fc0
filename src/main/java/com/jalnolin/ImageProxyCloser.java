/*
 * Subclasses f so that d returns whatever the supplier's nextImage gives, and p calls close on its
 * argument only when the future that e returns for it fails. A successful future and g do nothing.
 */
package com.jalnolin;

import androidx.camera.core.f;
import androidx.camera.core.k;

public final class ImageProxyCloser extends f {
    @Override
    public k d(ImageSupplier imageSupplier) {
        return imageSupplier.nextImage();
    }

    // closes the image if its analysis fails
    @Override
    public void p(final k image) {
        FutureUtils.addCallback(e(image), new ResultCallback2<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(Throwable throwable) {
                image.close();
            }
        }, Executors2.defaultExecutor());
    }

    @Override
    public void g() {
    }
}
