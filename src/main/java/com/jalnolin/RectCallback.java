/*
 * Single-method callback that hands over an android.graphics.Rect once it is ready.
 */
package com.jalnolin;

import android.graphics.Rect;

public interface RectCallback {
    void onRectReady(Rect rect);
}
