/*
 * Reads colours from the current theme through single-attribute lookups and checks that a context
 * carries the AppCompat theme marker. The state-set arrays are passed to
 * ColorStateList.getColorForState. resolveDisabledColor uses a stateful colour list when the
 * attribute gives one; otherwise it fades the plain colour by an alpha factor read from the theme.
 * Both single-attribute lookups share TEMP_ARRAY, and each thread reuses its own TypedValue.
 */
package com.jalnolin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

public class ThemeColors {
    public static final ThreadLocal<TypedValue> threadLocalTypedValue = new ThreadLocal<>();
    public static final int[] DISABLED_STATE_SET = {-16842910};
    public static final int[] FOCUSED_STATE_SET = {16842908};
    public static final int[] ACTIVATED_STATE_SET = {16843518};
    public static final int[] PRESSED_STATE_SET = {16842919};
    public static final int[] CHECKED_STATE_SET = {16842912};
    public static final int[] SELECTED_STATE_SET = {16842913};
    public static final int[] NOT_PRESSED_OR_FOCUSED_STATE_SET = {-16842919, -16842908};
    public static final int[] EMPTY_STATE_SET = new int[0];
    /**
     * Used as the one-entry attribute list for obtain, so each lookup reads its colour at index 0.
     */
    public static final int[] TEMP_ARRAY = new int[1];

    public static void checkAppCompatTheme(View view, Context context) {
        TypedArray array = context.obtainStyledAttributes(Styleable.appCompatTheme);
        try {
            if (!array.hasValue(Styleable.appCompatThemeMarker)) {
                Class<?> clazz = view.getClass();
                StringBuilder sb = new StringBuilder();
                sb.append("View ");
                sb.append(clazz);
                sb.append(" is an AppCompat widget that ");
                sb.append("can only be used with a Theme.AppCompat theme (or descendant).");
                throw new IllegalArgumentException(sb.toString());
            }
        } finally {
            // Recycled in finally, so the TypedArray is released even when the exception is
            // thrown.
            array.recycle();
        }
    }

    public static int resolveDisabledColor(Context context, int disabledColorAttrResId) {
        ColorStateList baseColor = resolveColorStateList(context, disabledColorAttrResId);
        if (baseColor != null && baseColor.isStateful()) {
            // The disabled colour comes from the list itself, falling back to its default colour
            // when no state entry matches.
            return baseColor.getColorForState(DISABLED_STATE_SET, baseColor.getDefaultColor());
        }
        TypedValue tv = getThreadLocalTypedValue();
        // Fills the shared TypedValue from the theme, resolving references, and reads its float as
        // the alpha multiplier.
        context.getTheme().resolveAttribute(16842803, tv, true);
        return resolveColorWithAlpha(context, disabledColorAttrResId, tv.getFloat());
    }

    public static int resolveColor(Context context, int attrResId) {
        TEMP_ARRAY[0] = attrResId;
        StyledAttributes attributes = StyledAttributes.obtain(context, null, TEMP_ARRAY);
        try {
            return attributes.getColor(0, 0);
        } finally {
            attributes.recycle();
        }
    }

    public static int resolveColorWithAlpha(Context context, int colorAttrResId, float alphaMultiplier) {
        int baseColor = resolveColor(context, colorAttrResId);
        // The base alpha is scaled and rounded: alpha 255 with multiplier 0.5 gives round(127.5) =
        // 128, which is passed to ColorEncoder.withAlpha.
        return ColorEncoder.withAlpha(baseColor, Math.round(((float) Color.alpha(baseColor)) * alphaMultiplier));
    }

    public static ColorStateList resolveColorStateList(Context context, int attrResId) {
        TEMP_ARRAY[0] = attrResId;
        StyledAttributes attributes = StyledAttributes.obtain(context, null, TEMP_ARRAY);
        try {
            return attributes.getColorStateList(0);
        } finally {
            attributes.recycle();
        }
    }

    public static TypedValue getThreadLocalTypedValue() {
        ThreadLocal<TypedValue> threadLocal = threadLocalTypedValue;
        // Created once per thread on first use and reused after that, so its contents hold only
        // until the next caller on that thread fills it.
        TypedValue tv = threadLocal.get();
        if (tv != null) {
            return tv;
        }
        TypedValue tv2 = new TypedValue();
        threadLocal.set(tv2);
        return tv2;
    }
}
