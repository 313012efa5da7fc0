/*
 * A touch listener that stores an owner sheet, a code, start coordinates and a time when it is
 * built. It forwards each touch event with those values to DateRangePickerSheet.onStartTouch, and
 * that method's result decides whether the event is consumed.
 */
package com.jalnolin;

import android.view.MotionEvent;
import android.view.View;

public final class DelegatingTouchListener implements View.OnTouchListener {
    public final DateRangePickerSheet owner;
    public final int code;
    public final int startX;
    public final int startY;
    public final long downTime;

    public DelegatingTouchListener(DateRangePickerSheet owner, int code, int startX, int startY, long time) {
        this.owner = owner;
        this.code = code;
        this.startX = startX;
        this.startY = startY;
        this.downTime = time;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        return DateRangePickerSheet.onStartTouch(this.owner, this.code, this.startX, this.startY, this.downTime, v, e);
    }
}
