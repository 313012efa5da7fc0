/*
 * Draws an action bar container's backgrounds by reading the container's fields on every call, so
 * the drawable follows later changes to the split and stacked flags without being rebuilt. A split
 * container paints and outlines only its split background. Otherwise the main background is
 * painted, then the stacked background on top when the container is stacked. Alpha and color
 * filter requests have no effect.
 */
package com.jalnolin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

public class ContainerShadowDrawable extends Drawable {
    public final ActionBarContainer container;

    public ContainerShadowDrawable(ActionBarContainer container) {
        this.container = container;
    }

    public void draw(Canvas canvas) {
        ActionBarContainer actionBarContainer = this.container;
        // The split branch returns early, so a split bar never paints its main or stacked
        // background, even when the split background is null.
        if (actionBarContainer.mIsSplit) {
            Drawable drawable = actionBarContainer.mSplitBackground;
            if (drawable != null) {
                drawable.draw(canvas);
                return;
            }
            return;
        }
        Drawable drawable2 = actionBarContainer.mBackground;
        if (drawable2 != null) {
            drawable2.draw(canvas);
        }
        ActionBarContainer actionBarContainer2 = this.container;
        Drawable drawable3 = actionBarContainer2.mStackedBackground;
        // The stacked background is drawn after the main one, so it lands on top. It needs both a
        // non-null drawable and the stacked flag.
        if (drawable3 != null && actionBarContainer2.mIsStacked) {
            drawable3.draw(canvas);
        }
    }

    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN, so callers may not assume this drawable is opaque
        // or transparent.
        return 0;
    }

    public void getOutline(Outline outline) {
        ActionBarContainer actionBarContainer = this.container;
        // The outline copies whichever background draw paints first. The stacked background never
        // shapes it, and a null background leaves the outline untouched.
        if (actionBarContainer.mIsSplit) {
            if (actionBarContainer.mSplitBackground != null) {
                OutlineHelper.applyOutline(actionBarContainer.mSplitBackground, outline);
            }
        } else if (actionBarContainer.mBackground != null) {
            OutlineHelper.applyOutline(actionBarContainer.mBackground, outline);
        }
    }

    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter colorFilter) {
    }

    public static class OutlineHelper {
        public static void applyOutline(Drawable drawable, Outline outline) {
            drawable.getOutline(outline);
        }
    }
}
