/*
 * A TextView that shows a Day's day-of-month number and keeps the Day so callers can read it back
 * through getDay.
 */
package com.jalnolin.jkbmpay.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalnolin.Day;

public class DayView extends TextView {

    public Day mDay;

    public DayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Day getDay() {
        return mDay;
    }

    public void setDay(Day day) {
        // The text is set before the day is stored, so a null day throws and leaves mDay
        // unchanged.
        setText(String.valueOf(day.getDayOfMonth()));
        mDay = day;
        invalidate();
    }
}
