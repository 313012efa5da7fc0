/*
 * Callback pair: one reports a finished image's URI, size details and format, the other a failure.
 */
package com.jalnolin;

import android.net.Uri;

public interface ImageCallback {
    void onImageReady(final Uri imagePath, final int imageWidth, final int imageHeight, final int imageSize, final int imageFormat);
    void onFailure(Throwable th);
}
