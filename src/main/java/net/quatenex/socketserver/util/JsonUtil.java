/*
 * Builds an error reply whose success key holds 0 and whose message key carries the given text.
 */
package net.quatenex.socketserver.util;

import com.alibaba.fastjson.JSONObject;

public class JsonUtil {
    public static JSONObject getErroObject(String message) {
        JSONObject json = new JSONObject();
        json.put(JsonKeyConstants.KEY_SUCCESS, 0);
        json.put(JsonKeyConstants.KEY_MESSAGE, message);
        return json;
    }

}
