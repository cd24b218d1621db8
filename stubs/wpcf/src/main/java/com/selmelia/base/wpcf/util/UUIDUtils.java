// Stand-in for the maker's socket library com.selmelia.base.wpcf (not served); written from its callers.
package com.selmelia.base.wpcf.util;

import java.util.UUID;

public class UUIDUtils {

    /** A random UUID without hyphens. */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
