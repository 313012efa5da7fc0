package com.jalnolin;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

// Color filter that tints with the given color in SRC_ATOP mode
public class TintColorFilter extends PorterDuffColorFilter {
    /**
     * SRC_ATOP colors only already drawn pixels, keeping their alpha.
     */
    public TintColorFilter(int color) {
        super(color, PorterDuff.Mode.SRC_ATOP);
    }
}
