package com.jalnolin;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class AnimationHelper {
    /**
     * Thin wrapper; id must be an interpolator resource id, or AnimationUtils throws.
     */
    public static Interpolator loadInterpolator(Context context, int id) {
        return AnimationUtils.loadInterpolator(context, id);
    }
}
