// Stand-in for the maker's socket library com.selmelia.base.wpcf (not served); written from its callers.
package com.selmelia.base.wpcf.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

    /** Lower-case hex MD5 of the bytes. */
    public static String encodeByMD5(byte[] bs) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bs);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of the text; null stays null. */
    public static String encodeByMD5(String text) {
        return text == null ? null : encodeByMD5(StringUtils.getBytes(text, "UTF-8"));
    }
}
