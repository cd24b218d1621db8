/*
 * Splits a list into copied chunks of a fixed size; a null or empty list gives an empty result.
 */
package com.selmelia.jyt.sdk.utils;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

    /** The list cut into pieces of at most size items, in order. */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<List<T>>();
        // Example: 5 items with size 2 give [0,1], [2,3], [4]. size must be above 0.
        for (int i = 0; list != null && i < list.size(); i += size) {
            parts.add(new ArrayList<T>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }
}
