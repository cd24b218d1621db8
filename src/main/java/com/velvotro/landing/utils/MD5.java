/*
 * Computes a file's MD5 by streaming it through a DigestInputStream and hex-encoding the result
 * with SecurityUtils.toHex. The digest is complete only after the whole file has been read, so
 * digest() must come after the loop.
 */
package com.velvotro.landing.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class MD5 {

    /**
     * 文件的MD5，小写十六进制
     */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is reported as an IOException, so callers handle a single
            // checked type.
            throw new IOException(e);
        }
        InputStream in = new DigestInputStream(new FileInputStream(file), digest);
        try {
            // Reading in 8 KB chunks keeps memory use flat whatever the file size.
            byte[] buf = new byte[8192];
            while (in.read(buf) != -1) {
                // 读取过程中计算摘要
            }
        } finally {
            in.close();
        }
        return SecurityUtils.toHex(digest.digest());
    }
}
