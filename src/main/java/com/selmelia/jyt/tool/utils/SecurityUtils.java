/*
 * Hashes text or bytes into a 32-character lower-case hex MD5, and builds request signs by hashing
 * the data text with the secret appended. Both string paths end in the byte overload.
 */
package com.selmelia.jyt.tool.utils;

import com.selmelia.jyt.tool.common.Constants;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

    /** Lower-case hex MD5 of the UTF-8 text; "" for null. */
    public static String encodeByMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            return encodeByMD5(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeByMD5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first. Masking with 0xf undoes sign
                // extension, so byte -1 gives "ff", and 10 gives "0a" with its zero kept.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sign of a request's data: MD5 of the data text followed by the secret. */
    public static String getHttpParamsSign(String json) {
        return encodeByMD5(json + Constants.API_SECRET_KEY);
    }
}
