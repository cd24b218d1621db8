/*
 * Produces request signatures and ciphertext. getHttpParamsSign appends SIGN_KEY to the data and
 * passes it to encodeByMD5. That method turns the string into UTF-8 bytes, digests them, and
 * writes the 16-byte result through toHex as 32 lowercase hex characters. encrypt works on its own
 * and returns Base64 text.
 */
package com.velvotro.landing.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密与摘要。encrypt用16字符密钥做AES/ECB/PKCS5Padding，结果为Base64；
 * MD5结果为小写十六进制
 */
public abstract class SecurityUtils {

    /**
     * 接口签名密钥，与服务器约定
     */
    private static final String SIGN_KEY = "YOUR_API_SECRET_KEY";

    public static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are used directly as the AES key, so they must number 16, 24 or
        // 32, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        // NO_WRAP keeps the Base64 output on one line, with no newline characters.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 请求参数签名：MD5(data + 密钥)
     */
    public static String getHttpParamsSign(String data) {
        // The key is appended to the data with no separator before hashing.
        return encodeByMD5(data + SIGN_KEY);
    }

    public static String encodeByMD5(String text) {
        try {
            // A null input gives null instead of throwing. UTF-8 is always supported, so the catch
            // only rethrows unchecked.
            return text == null ? null : encodeByMD5(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeByMD5(byte[] bytes) {
        try {
            // Every Java platform must provide MD5, so this exception is wrapped rather than
            // declared.
            return toHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two digits, high nibble first. Masking with 0xf removes the sign
            // bits that the shift brings in, so byte 0xA3 (-93) gives 'a' then '3'. forDigit
            // writes letters in lowercase.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
