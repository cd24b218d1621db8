package net.quatenex.socketserver.util;

import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.net.SocketAddress;
import java.util.Calendar;
import java.util.Date;

import org.apache.mina.core.session.IoSession;

/**
 * 通用工具类。
 */
public class CommonUtils {

    public static String getIPAddress(IoSession session) {
        // Never returns null. A missing session or address gives placeholder text, which is meant
        // for log messages.
        String ipAddress = "session is null";

        if (session != null) {
            SocketAddress socketAddress = session.getRemoteAddress();
            if (socketAddress == null) {
                ipAddress = "socketAddress is null";
            } else {
                ipAddress = socketAddress.toString();
            }
        }

        return ipAddress;

    }

    /**
     * 判断字符串是否空。
     *
     * @param str 字符串
     * @return boolean。true：空；false：非空
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only text also counts as empty, e.g. "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 把String变成byte数组。
     *
     * @param str String
     * @return byte[]
     */
    public static byte[] getBytes(String str, String enc) {
        byte[] tmp = StringUtils.getBytes(str, enc);

        // Callers always get an array, empty instead of null.
        if (tmp == null) {
            tmp = new byte[0];
        }
        return tmp;
    }

    /**
     * 把byte数组变成String。
     *
     * @param chars byte数组
     * @return String
     */
    public static String newString(byte[] chars, String enc) {
        return StringUtils.newString(chars, enc);
    }

    /**
     * create UUID without hyphen.
     */
    public static String createId() {
        return UUIDUtils.createId();
    }

    /**
     * Gets a Date by adding a specified number of seconds to the input date.
     * @param date The date to which seconds are added to create the new date.
     * @param seconds The number of seconds to add to the date.
     * @return A date with a specific number of seconds added.
     */
    public static Date addSeconds(final Date date, final int seconds) {
        if (date == null) {
            return null;
        }
        // Calendar carries into minutes, hours and days, e.g. 23:59:50 plus 15 seconds gives
        // 00:00:05 the next day. Negative seconds subtract.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, seconds);
        return cal.getTime();
    }

}
