/*
 * Reads strings from fastjson objects, so a null json, a missing key and a JSON null all come back
 * as "".
 */
package com.selmelia.jyt.tool.utils;

import com.alibaba.fastjson.JSONObject;

public class JsonUtils {

    /** null as "". */
    public static String getStringValue(String value) {
        return value == null ? "" : value;
    }

    /** The key's value as a string, "" when absent or null. */
    public static String getNotNullString(JSONObject json, String key) {
        if (json == null) {
            return "";
        }
        return getStringValue(json.getString(key));
    }
}
