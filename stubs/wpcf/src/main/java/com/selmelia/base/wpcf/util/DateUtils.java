// Stand-in for the maker's socket library com.selmelia.base.wpcf (not served); written from its callers.
package com.selmelia.base.wpcf.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** The date as yyyy-MM-dd HH:mm:ss. */
    public static String date2StringBySecond(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
