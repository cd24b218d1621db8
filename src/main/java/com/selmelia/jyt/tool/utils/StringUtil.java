/*
 * Small text helpers: bytes in a named charset, a weighted length, img-tag stripping, money
 * formatting and path trimming.
 */
package com.selmelia.jyt.tool.utils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class StringUtil {

    public static byte[] getBytes(String text, String charset) {
        try {
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset instead of
            // failing.
            return text.getBytes();
        }
    }

    /** Length counting a non-ASCII character as 2. */
    public static int getRealLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counts UTF-16 units, so "a中" gives 3, and an emoji made of a surrogate pair gives 4.
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /** The text with &lt;img&gt; tags taken out. */
    public static String filterImgTag(String text) {
        // Only lower-case "<img" tags match; a null text gives "" rather than null.
        return text == null ? "" : text.replaceAll("<img[^>]*>", "");
    }

    /** Two decimals, e.g. 12.5 gives "12.50". */
    public static String getBalance(float balance) {
        return new DecimalFormat("0.00").format(balance);
    }

    /** Storage key of an upload path: the path without its leading "/". */
    public static String getQiniuFilePath(String path) {
        if (path == null) {
            return null;
        }
        // Only one slash is removed: "/a/b" gives "a/b" and "//a" gives "/a".
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
