package com.jalnolin.jkbmpay.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalnolin.Day;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month calendar of the holiday screen: a header with the month and arrows to the previous and
 * next month, and a grid of DayView cells. A tap on a day (or a change of month, which selects its
 * first day) reports the date; markHoliday highlights a date of the shown month.
 */
public class CalendarView extends LinearLayout {
    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    public final Calendar shown = Calendar.getInstance();
    public final TextView monthTitle;
    public final GridLayout grid;
    public final ArrayList<DayView> cells = new ArrayList<>();
    public Typeface dateTypeface;
    public OnDateSelectedListener listener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        TextView previous = new TextView(context);
        previous.setText("<");
        previous.setOnClickListener(v -> moveMonth(-1));
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        TextView next = new TextView(context);
        next.setText(">");
        next.setOnClickListener(v -> moveMonth(1));
        header.addView(previous);
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid);
    }

    public void setCurrentDate(Calendar date) {
        shown.setTime(date.getTime());
        shown.set(Calendar.DAY_OF_MONTH, 1);
        drawMonth();
    }

    public void setDateTypeface(Typeface typeface) {
        dateTypeface = typeface;
        for (DayView cell : cells) {
            cell.setTypeface(typeface);
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void markHoliday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        for (DayView cell : cells) {
            Day d = cell.getDay();
            if (d.getYear() == day.get(Calendar.YEAR) && d.getMonth() == day.get(Calendar.MONTH)
                    && d.getDayOfMonth() == day.get(Calendar.DAY_OF_MONTH)) {
                cell.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Hides the soft keyboard that an input near the calendar left open, and draws the shown month
     * anew, reporting it as a change of month does (its holidays reload for the choice just made).
     */
    public void dismissDropdown(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        moveMonth(0);
    }

    public final void moveMonth(int months) {
        shown.add(Calendar.MONTH, months);
        drawMonth();
        if (listener != null) {
            listener.onDateSelected(shown.getTime());
        }
    }

    public final void drawMonth() {
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shown.getTime()));
        grid.removeAllViews();
        cells.clear();
        Calendar day = (Calendar) shown.clone();
        for (int blank = 1; blank < day.get(Calendar.DAY_OF_WEEK); blank++) {
            grid.addView(new TextView(getContext()));
        }
        int last = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= last; i++) {
            day.set(Calendar.DAY_OF_MONTH, i);
            DayView cell = new DayView(getContext(), null);
            cell.setDay(new Day(day));
            cell.setGravity(Gravity.CENTER);
            if (dateTypeface != null) {
                cell.setTypeface(dateTypeface);
            }
            Date date = day.getTime();
            cell.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDateSelected(date);
                }
            });
            cells.add(cell);
            grid.addView(cell);
        }
    }
}
