/*
 * Returns a month's day count; February uses the Gregorian leap rule, so 1900 gets 28 and 2000
 * gets 29.
 */
package com.minovel.vehicle.utils;

public class MonthNumberUtil {

    /**
     * Number of days in the month (1-12) of the year.
     */
    public int getDays(int year, int month) {
        switch (month) {
            case 2:
                boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                return leap ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            // Any other value, even outside 1-12, gets 31.
            default:
                return 31;
        }
    }
}
