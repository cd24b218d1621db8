// Stand-in for the UpYun uploader com.upyun.api (not served on Maven Central), written from its callers.
package com.upyun.api.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class UpYunUtils {
    /** Base64 of the JSON {"bucket", "save-key", "expiration"}: where the upload goes, until when (s). */
    public static String makePolicy(String saveKey, long expiration, String bucket) {
        String json = "{\"bucket\":\"" + escape(bucket) + "\",\"save-key\":\"" + escape(saveKey)
                + "\",\"expiration\":" + expiration + "}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** MD5 of the text, lower-case hex. */
    public static String signature(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
