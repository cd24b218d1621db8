/*
 * Lets a caller convert the data object of the reply. Any exception it throws ends the task as a
 * failed result.
 */
package com.selmelia.jyt.tool.interfaces;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * Turns the "data" object of a reply into the result object. Runs on the task's worker thread.
 */
public interface AsyncTaskDataCallback {

    Object dataCallback(JSONObject json) throws JSONException;
}
