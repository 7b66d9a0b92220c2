/*
 * Formats a millisecond timestamp with SimpleDateFormat in the default locale and time zone. It
 * gives three searchable variants, for example ISO-style, slash-separated with a 12-hour clock and
 * month-first, plus a short display form without the year.
 */
package com.welrerio.search.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DateUtil
{
    public static List<String> getSearchableTimeList(long time)
    {
        SimpleDateFormat format = new SimpleDateFormat();
        List<String> searchableDateList = new LinkedList<String>();
        searchableDateList.add(getYearMonthDay(time, format, "yyyy-MM-dd HH:mm"));
        // KK is the hour from 0 to 11, and a adds the AM or PM marker.
        searchableDateList.add(getYearMonthDay(time, format, "yyyy/MM/dd KK:mm a"));
        searchableDateList.add(getYearMonthDay(time, format, "MM-dd-yyyy"));
        return searchableDateList;
    }

    /**
     * applyPattern changes the passed formatter itself, so one formatter is reused in turn for
     * each pattern.
     */
    public static String getYearMonthDay(long time, SimpleDateFormat format, String applyPattern)
    {
        format.applyPattern(applyPattern);
        return format.format(new Date(time));
    }

    public static String getStandardTimeNoYear(long time)
    {
        SimpleDateFormat format = new SimpleDateFormat();
        return getYearMonthDay(time, format, "MM-dd HH:mm");
    }
}
