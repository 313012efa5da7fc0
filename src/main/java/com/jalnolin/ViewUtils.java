/*
 * Small view helpers: clamping a float, finding a view's window coordinates from its parent's
 * location, and setting a background.
 */
package com.jalnolin;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {

    /**
     * Arguments are ordered value, max, min; for example, clamp(12, 10, 0) gives 10 and clamp(-3,
     * 10, 0) gives 0.
     */
    public static float clamp(float value, float max, float min) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * getLocationInWindow overwrites both array slots, so the result is the parent's window x plus
     * the view's x truncated to an int. For example, a parent at 100 and an x of 20.7 give 120.
     * The parent must be a View.
     */
    public static float getXInWindow(View view) {
        int[] pos = new int[2];
        pos[0] = (int) view.getX();
        pos[1] = 0;
        View root = (View) view.getParent();
        root.getLocationInWindow(pos);
        return pos[0] + (int) view.getX();
    }

    /**
     * Same as getXInWindow but for y: the parent's window y plus the view's truncated y.
     */
    public static float getYInWindow(View view) {
        int[] pos = new int[2];
        pos[0] = 0;
        pos[1] = (int) view.getY();
        View root = (View) view.getParent();
        root.getLocationInWindow(pos);
        return pos[1] + (int) view.getY();
    }

    public static void setBackgroundDrawable(View view, Drawable background) {
        view.setBackground(background);
    }

}
