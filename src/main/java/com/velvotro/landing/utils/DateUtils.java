/*
 * Date formatting and parsing helpers that build a new SimpleDateFormat with the China locale on
 * every call, so no formatter state is shared between threads. The display helpers use daysBefore
 * to count calendar days in the default time zone, then pick a format by how far back the time
 * lies.
 */
package com.velvotro.landing.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public abstract class DateUtils {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String SECOND = "yyyy-MM-dd HH:mm:ss";

    public static String date2String(Date date) {
        return date2String(date, FULL);
    }

    public static String date2StringBySecond(Date date) {
        return date2String(date, SECOND);
    }

    public static String date2String(Date date, String pattern) {
        // A null date gives null rather than throwing.
        return date == null ? null : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 解析date2String或date2StringBySecond的输出，无法解析时返回null
     */
    public static Date string2DateTime(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The pattern is picked by length. SECOND is 19 characters, so a seconds-only string
            // of 19 characters uses SECOND, and one with ".SSS" appended uses FULL.
            return new SimpleDateFormat(text.length() > SECOND.length() ? FULL : SECOND, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date addMinute(Date date, int minute) {
        // minute is multiplied by the long 60000L, so large counts don't overflow int; date must
        // not be null.
        return new Date(date.getTime() + minute * 60000L);
    }

    /**
     * 上传目录中的日期分段，如"201901/"
     */
    public static String getIndexName() {
        return date2String(new Date(), "yyyyMM") + "/";
    }

    /**
     * 消息列表时间：今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd"
     */
    public static String getSendTimeString(long time) {
        // A future time gives a negative day count and falls through to the year check.
        int days = daysBefore(time);
        if (days == 0) {
            return date2String(new Date(time), "HH:mm");
        } else if (days == 1) {
            return "昨天 " + date2String(new Date(time), "HH:mm");
        } else if (isThisYear(time)) {
            return date2String(new Date(time), "MM-dd HH:mm");
        }
        return date2String(new Date(time), "yyyy-MM-dd");
    }

    /**
     * 班级圈时间：刚刚、N分钟前、N小时前、昨天 HH:mm、MM月dd日 HH:mm、yyyy年MM月dd日
     */
    public static String getClassDateString(long time) {
        long diff = System.currentTimeMillis() - time;
        int days = daysBefore(time);
        // Elapsed time is checked before calendar days, so a time 30 minutes ago just after
        // midnight reads as minutes ago, not yesterday. Example: 90 minutes earlier on the same
        // day gives 5400000 ms, which integer division turns into 1小时前.
        if (diff < 60000L) {
            return "刚刚";
        } else if (diff < 3600000L) {
            return diff / 60000L + "分钟前";
        } else if (days == 0) {
            return diff / 3600000L + "小时前";
        } else if (days == 1) {
            return "昨天 " + date2String(new Date(time), "HH:mm");
        } else if (isThisYear(time)) {
            return date2String(new Date(time), "MM月dd日 HH:mm");
        }
        return date2String(new Date(time), "yyyy年MM月dd日");
    }

    public static String getExamDateString(long time) {
        return date2String(new Date(time), "yyyy-MM-dd");
    }

    private static int daysBefore(long time) {
        Calendar today = Calendar.getInstance();
        setMidnight(today);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        setMidnight(day);
        // Rounding rather than truncating keeps a 23- or 25-hour day across a daylight-saving
        // change counting as one day.
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000.0);
    }

    private static void setMidnight(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Compares only the calendar year in the default time zone.
     */
    private static boolean isThisYear(long time) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == year;
    }
}
