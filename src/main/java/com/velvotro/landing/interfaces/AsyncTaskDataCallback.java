/*
 * Background-thread parser that turns a successful response's data object into the value stored as
 * the Results object.
 */
package com.velvotro.landing.interfaces;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 请求成功时在后台线程解析返回的data，返回值作为Results的object
 */
public interface AsyncTaskDataCallback {

    Object dataCallback(JSONObject data) throws JSONException;
}
