/*
 * Static text checks; isEmpty uses trim, so any string made only of characters up to a space
 * counts as blank.
 */
package net.quatenex.keel.util;

/**
 * 校验工具类。
 */
public class Validators {

    /**
     * null, empty or whitespace-only text counts as empty, e.g. "  " gives true.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

}
