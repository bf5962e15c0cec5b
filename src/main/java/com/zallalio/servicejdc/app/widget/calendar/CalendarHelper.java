/*
 * Works out what a month grid needs: whether a year is a leap year, how many days a month has and
 * on which weekday it starts, so a caller can count leading blank cells and day cells. The methods
 * keep no state and can be called in any order.
 */
package com.zallalio.servicejdc.app.widget.calendar;

import java.util.Calendar;

/**
 * Gregorian month arithmetic for the calendar grid.
 */
public class CalendarHelper {

    public CalendarHelper() {
    }

    /**
     * Divisible by 4 but not by 100, or divisible by 400.
     */
    public boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * Days of the month (1 to 12) in a year that is or is not a leap year. Month 0 stands for the
     * December before and month 13 for the January after, so the previous and next month of any
     * month can be asked for directly.
     */
    public int getDaysOfMonth(boolean isLeapyear, int month) {
        // Any month outside 0 to 13 falls to the default and gives 0 days.
        switch (month) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
            case 13:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                return isLeapyear ? 29 : 28;
            default:
                return 0;
        }
    }

    /**
     * Weekday of the first day of the month, 0 for Sunday to 6 for Saturday, which is the number
     * of cells before day 1 in a grid that starts on Sunday.
     */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // Calendar months count from 0, hence month - 1, and DAY_OF_WEEK runs from 1 for Sunday to
        // 7, so subtracting 1 gives 0 to 6. Example: June 2024 starts on a Saturday, DAY_OF_WEEK
        // 7, result 6.
        cal.set(year, month - 1, 1);
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
