// Stand-in for the maker's socket library com.selmelia.base.wpcf (not served); written from its callers.
package com.selmelia.base.wpcf.util;

import java.io.UnsupportedEncodingException;

public class StringUtils {

    /** The text's bytes in the given encoding; null for null text or an unknown encoding. */
    public static byte[] getBytes(String str, String enc) {
        if (str == null) {
            return null;
        }
        try {
            return str.getBytes(enc);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The bytes read in the given encoding; null for null bytes or an unknown encoding. */
    public static String newString(byte[] chars, String enc) {
        if (chars == null) {
            return null;
        }
        try {
            return new String(chars, enc);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
