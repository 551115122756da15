/*
 * Compares caller-supplied calendar fields with the device's current local date or time. Months
 * follow Calendar.MONTH, so they are zero-based.
 */
package com.melrolia.note.util;

import java.util.Calendar;

public class DateUtil {

    /**
     * True when the given date is today or earlier, checked by year, then month, then day; an
     * earlier year or month decides the result without looking at the day.
     */
    public static boolean isOnOrBeforeDate(int year, int month, int day) {
        boolean onOrBefore = false;

        Calendar cal = Calendar.getInstance();
        int currYear = cal.get(Calendar.YEAR);
        int currMonth = cal.get(Calendar.MONTH);
        int currDay = cal.get(Calendar.DAY_OF_MONTH);
        if (year < currYear) {
            onOrBefore = true;
        } else if (year == currYear) {
            if (month < currMonth) {
                onOrBefore = true;
            } else if (month == currMonth) {
                if (day <= currDay) {
                    onOrBefore = true;
                }
            }
        }

        return onOrBefore;
    }

    /**
     * Compares only the hour (0-23) and minute with now and ignores the date. The current minute
     * counts as after: at 14:30, (14, 30) is true and (14, 29) is false.
     */
    public static boolean isTimeAfterNow(int hour, int minute) {
        boolean afterNow = false;

        Calendar cal = Calendar.getInstance();
        int currHour = cal.get(Calendar.HOUR_OF_DAY);
        int currMin = cal.get(Calendar.MINUTE);
        if (hour > currHour) {
            afterNow = true;
        } else if (hour == currHour) {
            if (minute >= currMin) {
                afterNow = true;
            }
        }

        return afterNow;
    }

    public static boolean isToday(int year, int month, int day) {
        boolean ret = false;

        Calendar cal = Calendar.getInstance();
        int currYear = cal.get(Calendar.YEAR);
        int currMonth = cal.get(Calendar.MONTH);
        int currDay = cal.get(Calendar.DAY_OF_MONTH);
        if (year == currYear) {
            if (month == currMonth) {
                if (day == currDay) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Reads only the date fields from cal, so its time of day is ignored.
     */
    public static boolean isToday(Calendar cal) {
        return isToday(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }
}
