/*
 * SeekBar whose tinting and tick marks are handled by a SeekBarTintHelper, called after each
 * superclass drawable-state change, state jump and draw.
 */
package com.jalnolin;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ThemedSeekBar extends SeekBar {

    public final SeekBarTintHelper tintHelper;

    public ThemedSeekBar(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        ThemeColors.checkAppCompatTheme(this, getContext());

        tintHelper = new SeekBarTintHelper(this);
        // Reads tint attributes with the same default style that was passed to the superclass.
        tintHelper.loadFromAttributes(attrs, i);
    }

    public ThemedSeekBar(Context context, AttributeSet attrs) {
        // Uses AttrIds.seekBarStyle as the default style attribute.
        this(context, attrs, AttrIds.seekBarStyle);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        tintHelper.onDrawableStateChanged();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        tintHelper.jumpToState();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // Tick marks are drawn after the bar so they sit on top of it.
        super.onDraw(canvas);
        tintHelper.drawTickMarks(canvas);
    }
}
