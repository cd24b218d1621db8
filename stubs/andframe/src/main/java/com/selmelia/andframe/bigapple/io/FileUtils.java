// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.io;

import java.io.File;

public class FileUtils {

    /** Deletes the file, or the directory with all it holds; ignores null paths and failures. */
    public static void deleteFileOrDirectoryQuietly(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
