// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** The date as yyyy-MM-dd HH:mm:ss. */
    public static String date2StringBySecond(Date date) {
        return new SimpleDateFormat(PATTERN).format(date);
    }

    /** Parses yyyy-MM-dd HH:mm:ss; null for null or other text. */
    public static Date string2DateTime(String str) {
        try {
            return str == null ? null : new SimpleDateFormat(PATTERN).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}
