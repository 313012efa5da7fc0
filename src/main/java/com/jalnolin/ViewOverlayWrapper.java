/*
 * Adapts a view group's overlay to the OverlayHandle interface, forwarding each add and remove of
 * a drawable or view unchanged. Content added this way is drawn on top of the group's own content.
 */
package com.jalnolin;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

public class ViewOverlayWrapper implements OverlayHandle {

    public final ViewGroupOverlay overlay;
    @Override
    public void add(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void remove(Drawable drawable) {
        overlay.remove(drawable);
    }

    @Override
    public void add(View view) {
        overlay.add(view);
    }

    @Override
    public void remove(View view) {
        overlay.remove(view);
    }

    public ViewOverlayWrapper(ViewGroup viewGroup) {
        // The overlay is fetched once here, and every later call works on that same object.
        overlay = viewGroup.getOverlay();
    }
}
