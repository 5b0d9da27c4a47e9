package com.albelix.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server sends them (ISO 8601, UTC) and as the screens show them (the device's
 * zone and language).
 */
public class DateUtils {

    public static Date parseISO8601(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(value);
            } catch (Exception e) {
                // the next pattern
            }
        }
        return null;
    }

    /** The date in UTC as the server writes it, e.g. "2019-04-13T07:46:25.721Z". */
    public static String getISO8601StringFromDateWithMilliSecEn(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String getLocalDateTimeString(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    /**
     * @param mediumFormat the month as a word ("Mar 4, 2024") rather than a number ("3/4/24")
     */
    public static String getLocalDateString(Date date, boolean mediumFormat) {
        return DateFormat.getDateInstance(mediumFormat ? DateFormat.MEDIUM : DateFormat.SHORT).format(date);
    }

    /** A server date (ISO 8601) as the screens show a date and time; the text as sent if it is no date. */
    public static String getDateAndTimeToDisplay(String value) {
        Date date = parseISO8601(value);
        return date == null ? value : getLocalDateTimeString(date);
    }
}
