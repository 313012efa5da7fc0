/*
 * Wraps PopupWindow so overlap-with-anchor and the background drawable come from styled attributes
 * when the popup is built. Whether overlap is handed to PopupCompat or emulated here depends on
 * the constant OVERLAP_ANCHOR_FIX. With it false, setOverlapAnchor delegates and the three
 * positioning overrides pass the y-offset through unchanged.
 */
package com.jalnolin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class AnchorPopupWindow extends PopupWindow {

    // When set, overlapping the anchor is emulated by shifting the y-offset by the anchor height.
    public static final boolean OVERLAP_ANCHOR_FIX = false;

    public AnchorPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Runs after the super constructor, so the platform popup is fully set up before overlap
        // and background are applied on top of it.
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean overlapAnchor;

    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        StyledAttributes attributes = StyledAttributes.obtain(context, attrs, Styleable.popupWindowAttrs, defStyleAttr, defStyleRes);
        // Overlap is only set when the attribute is present, so an unset attribute keeps the
        // popup's existing overlap state instead of forcing false.
        if (attributes.hasValue(Styleable.popupWindowOverlapAnchor)) {
            setOverlapAnchor(attributes.getBoolean(Styleable.popupWindowOverlapAnchor, false));
        }
        setBackgroundDrawable(attributes.getDrawable(Styleable.popupWindowBackground));
        // The attributes are recycled only after both values are read; reading them after
        // recycle() is not allowed.
        attributes.recycle();
    }

    public final void setOverlapAnchor(boolean overlapAnchor) {
        if (OVERLAP_ANCHOR_FIX) {
            this.overlapAnchor = overlapAnchor;
        } else {
            PopupCompat.setOverlapAnchor(this, overlapAnchor);
        }
    }

    @Override
    public void update(View anchor, int xoff, int yoff, int width, int height) {
        // With the fix on and overlap set, the popup is raised by the anchor's height, e.g. a 48
        // px anchor with yoff 10 gives -38, so its top sits on the anchor's top.
        super.update(anchor, xoff, OVERLAP_ANCHOR_FIX && overlapAnchor ? yoff - anchor.getHeight() : yoff, width, height);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        super.showAsDropDown(anchor, xOff, OVERLAP_ANCHOR_FIX && overlapAnchor ? yOff - anchor.getHeight() : yOff, gravity);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, OVERLAP_ANCHOR_FIX && overlapAnchor ? yoff - anchor.getHeight() : yoff);
    }
}
