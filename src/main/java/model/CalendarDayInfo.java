package model;

import com.ralrazo.aurora.calendarview.Calendar;

/**
 * One day cell of the week and two-weeks widgets: the date (month 1-based), whether it belongs to
 * the shown month, whether it is today, and the day's events (null for a day without any).
 */
public class CalendarDayInfo {
    private final int year;
    private final int month;
    private final int day;
    private final boolean currentMonth;
    private final boolean today;
    private final Calendar calendar;
    private int textColor;

    public CalendarDayInfo(int year, int month, int day, boolean currentMonth, boolean today, Calendar calendar) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.currentMonth = currentMonth;
        this.today = today;
        this.calendar = calendar;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public boolean isToday() {
        return today;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /** yyyymmdd of the day, the key the moon phases are stored under. */
    public int getMoonKey() {
        return year * 10000 + month * 100 + day;
    }

    /** The colour the day's number is drawn in when the day is today. */
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
