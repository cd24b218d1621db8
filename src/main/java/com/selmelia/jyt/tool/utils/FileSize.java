/*
 * Picks the unit by powers of 1024 and prints two decimals for all but bytes; 5242880 gives
 * "5.00MB" and 1023 gives "1023B".
 */
package com.selmelia.jyt.tool.utils;

import java.text.DecimalFormat;

public class FileSize {

    /** Bytes as text: B, KB, MB or GB, e.g. 1536 gives "1.50KB". */
    public static String format(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1024d / 1024d) + "MB";
        }
        return df.format(size / 1024d / 1024d / 1024d) + "GB";
    }
}
