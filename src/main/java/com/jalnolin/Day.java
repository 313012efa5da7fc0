package com.jalnolin;

import java.util.Calendar;

/**
 * A calendar day (year, 0-based month as in Calendar, day of month).
 */
public class Day {

    private final int year;
    private final int month;
    private final int dayOfMonth;

    public Day(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public Day(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }
}
