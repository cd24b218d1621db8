/*
 * Formats and parses dates with SimpleDateFormat in the default locale and time zone, builds chat
 * time labels relative to now, and turns durations in milliseconds into capped whole seconds.
 */
package com.selmelia.jyt.tool.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as text use yyyy-MM-dd HH:mm:ss, the same form as andframe's DateUtils.
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String date2String(Date date) {
        // A new SimpleDateFormat is made per call, since one instance must not be shared between
        // threads.
        return date == null ? null : new SimpleDateFormat(PATTERN).format(date);
    }

    public static Date string2DateTime(String text) {
        try {
            // Null text gives null, and so does text that does not start with a date in the
            // pattern.
            return text == null ? null : new SimpleDateFormat(PATTERN).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** date plus minutes; a null date counts as the epoch, so it is always long past. */
    public static Date addMinute(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? new Date(0) : date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /** HH:mm today, "昨天 HH:mm" yesterday, MM-dd HH:mm this year, else yyyy-MM-dd HH:mm. */
    public static String getSendTimeString(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // The year is checked first, so a time on 31 December seen on 1 January gets the full
        // date, not the yesterday label.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd HH:mm", time);
        }
        // This compares days of the year only: a later time this year gives a negative difference
        // and falls through to MM-dd HH:mm.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return format("HH:mm", time);
        } else if (days == 1) {
            return "昨天 " + format("HH:mm", time);
        }
        return format("MM-dd HH:mm", time);
    }

    /** Time of a chat message, in the same form as getSendTimeString. */
    public static String getMsgLatestTimeString(long time) {
        return getSendTimeString(time);
    }

    /** Folder of today's uploads, e.g. "2024/05/07/". */
    public static String getIndexName() {
        return format("yyyy/MM/dd/", System.currentTimeMillis());
    }

    /**
     * Milliseconds as whole seconds, at most max; roundUp counts a started second as whole, so
     * 1200 ms gives 2 (or 1 without roundUp).
     */
    public static int getTimeSecond(long time, int max, boolean roundUp) {
        long seconds = roundUp ? (time + 999) / 1000 : time / 1000;
        return (int) Math.min(seconds, max);
    }

    /** Seconds between min and max as text, e.g. 12": see getTimeSecond. */
    public static String getStringTimeSecond(long time, int max, int min, boolean roundUp) {
        // min is applied after max, so min wins when the two clash; 400 ms with max 60, min 1 and
        // no roundUp gives 0, raised to 1".
        return Math.max(getTimeSecond(time, max, roundUp), min) + "\"";
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
