// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.utils.uuid;

import java.util.UUID;

public class UUIDUtils {

    /** A random UUID without hyphens. */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
