package com.baidu.cyberplayer.utils;

import java.util.Calendar;

/**
 * Formats a Calendar as an HTTP date string.
 */
public class HttpDateFormatter {

    /** HTTP specification requires month names in this case */
    private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May",
            "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

    /** HTTP specification requires abbreviated day names in this case */
    private static final String[] DAY_NAMES = { "Sun", "Mon", "Tue", "Wed",
            "Thu", "Fri", "Sat" };

    /**
     * Fields are read as stored, so the calendar must already be set to GMT for the " GMT" suffix
     * to be true.
     */
    private Calendar calendar;

    public HttpDateFormatter(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    // Month-Of-Year is based on zero
    public static final String monthName(int moy) {
        // Calendar.MONTH is zero-based, so 0 gives "Jan"; out-of-range values give "".
        return (moy >= 0 && moy < 12) ? MONTHS[moy] : "";
    }

    public static final String dayName(int day) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7.
        day -= 1; // name-of-day is based on 1
        return (day >= 0 && day < 7) ? DAY_NAMES[day] : "";
    }

    /**
     *
     * Return a minute or second as a String in which a single-digit minute or
     * second has been prefixed with "0".
     *
     */

    public static final String padTwoDigits(int value) {
        String s = "";
        // Example: 9 gives "09"; 10 and above are unchanged.
        if (value < 10) {
            s += "0";
        }

        s += Integer.toString(value);
        return s;
    }

    /**
     * Layout is "Day, DD Mon YYYY HH:MM:SS GMT"; the year is not padded.
     */
    public String formatHttpDate() {

        Calendar calendar = getCalendar();
        StringBuilder dateBuilder = new StringBuilder();
        dateBuilder.append(dayName(calendar.get(Calendar.DAY_OF_WEEK)))
                .append(", ").append(padTwoDigits(calendar.get(Calendar.DATE)))
                .append(" ").append(monthName(calendar.get(Calendar.MONTH)))
                .append(" ").append(Integer.toString(calendar.get(Calendar.YEAR)))
                .append(" ")
                .append(padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)))
                .append(":")
                .append(padTwoDigits(calendar.get(Calendar.MINUTE)))
                .append(":")
                .append(padTwoDigits(calendar.get(Calendar.SECOND)))
                .append(" GMT");
        return dateBuilder.toString();
    }

}
