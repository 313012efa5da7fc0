/*
 * Reports a loaded bitmap with its loader, source and URL, or a failure exception.
 */
package com.jalnolin;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap, ImageLoader picasso, String from, String url);
    void onFailure(Exception e);

}
