// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.utils;

public class StringUtils {

    /** Null-safe equality. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The length where each character outside Latin-1 (e.g. CJK) counts 2; 0 for null. */
    public static int getRealLength(String str) {
        int length = 0;
        for (int i = 0; str != null && i < str.length(); i++) {
            length += str.charAt(i) > 0xFF ? 2 : 1;
        }
        return length;
    }
}
