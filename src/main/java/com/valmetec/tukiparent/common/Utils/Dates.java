package com.valmetec.tukiparent.common.Utils;

import com.valmetec.tukiparent.common.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting with the patterns of Constants. Server dates start with
 * "yyyy-MM-dd"; text after the day (such as a time) is ignored when parsing. Numbers are read and
 * written with Locale.US, texts meant for the reader (month names) with the default locale.
 */
public class Dates {

    /**
     * Parses the leading "yyyy-MM-dd" of the text (an unpadded month or day is accepted). Returns
     * null when the text does not start with a date.
     */
    public static Date getStringToDateYMD(String date) {
        try {
            return new SimpleDateFormat(Constants.PATTERNS_YMD, Locale.US).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when the date falls on the calendar day before today.
     */
    public static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        return yesterday.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * "yyyy-MM-dd" as "dd - MMM, yyyy", e.g. "05 - Mar, 2024".
     */
    public static String getDate(String date) {
        return format(date, Constants.PATTERNS_YMD, Constants.PATTERNS_D_MMM_Y);
    }

    /**
     * The day of a "yyyy-MM-dd HH:mm" date as "dd - MMM, yyyy", so all messages of one day give
     * the same text. Only the leading day is read.
     */
    public static String getDateStringDDMMYYYHHmm(String date) {
        return format(date, Constants.PATTERNS_YMD, Constants.PATTERNS_D_MMM_Y);
    }

    /**
     * {day, month 1-12, year} as numeric strings, e.g. {"05", "03", "2024"}.
     */
    public static String[] getDayMonthYearArray(Date date) {
        return new String[]{
                new SimpleDateFormat(Constants.PATTERNS_DD, Locale.US).format(date),
                new SimpleDateFormat(Constants.PATTERNS_MM, Locale.US).format(date),
                new SimpleDateFormat(Constants.PATTERNS_YY, Locale.US).format(date)};
    }

    /**
     * "yyyy-MM-dd" as "dd MMM", e.g. "05 Mar".
     */
    public static String getDateStringDDMMM(String date) {
        return format(date, Constants.PATTERNS_YMD, Constants.PATTERNS_D_MMM);
    }

    /**
     * "yyyy-MM-dd" as "yyyy MMM, dd", e.g. "2024 Mar, 05".
     */
    public static String getYYYY_MMM_DD(String date) {
        return format(date, Constants.PATTERNS_YMD, Constants.PATTERNS_YYYY_MMM_dd);
    }

    /**
     * "yyyy-MM-dd" as "MMM dd, yyyy", e.g. "Mar 05, 2024".
     */
    public static String get_MMM_DD_YYYY(String date) {
        return format(date, Constants.PATTERNS_YMD, Constants.PATTERNS_MMM_DD_YYYY);
    }

    /**
     * Now as "yyyy-MM-dd-HH:mm:ss".
     */
    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat(Constants.PATTERNS_YMD_HMS, Locale.US).format(new Date());
    }

    /**
     * Reformats text read with the pattern from; returns the text unchanged when it does not parse.
     */
    private static String format(String date, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.getDefault()).format(new SimpleDateFormat(from, Locale.US).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }
}
