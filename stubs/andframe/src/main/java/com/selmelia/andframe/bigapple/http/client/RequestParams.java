// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.http.client;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** Parts of a multipart/form-data request. */
public class RequestParams {

    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void put(String key, File file) {
        files.put(key, file);
    }

    public Map<String, File> getFiles() {
        return files;
    }
}
