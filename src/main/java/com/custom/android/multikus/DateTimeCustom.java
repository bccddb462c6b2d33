/*
 * Holds a calendar date as separate day, zero-based month and year fields, and converts it to and
 * from Calendar.
 */
package com.custom.android.multikus;

import java.util.Calendar;

public class DateTimeCustom {
    public int day;
    public int month;
    public int shortYear;
    public int year;

    public DateTimeCustom() {
    }

    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        // Only the date is set, so the returned Calendar keeps the current time of day.
        c.set(this.year, this.month, this.day);
        return c;
    }

    public int getDayOfMonth() {
        return this.day;
    }

    public int getMonth() {
        return this.month;
    }

    public int getShortYear() {
        // E.g. 2024 gives 24 and 1998 gives 98.
        return this.year >= 2000 ? this.year - 2000 : this.year - 1900;
    }

    public int getYear() {
        return this.year;
    }

    /**
     * The month is zero-based, as Calendar's, which getCalendar is given unchanged.
     */
    public DateTimeCustom(int d, int m, int y) {
        this.day = d;
        this.month = m;
        this.year = y;
    }

    public DateTimeCustom(Calendar cal) {
        this.day = cal.get(Calendar.DAY_OF_MONTH);
        this.month = cal.get(Calendar.MONTH);
        this.year = cal.get(Calendar.YEAR);
    }
}
