/*
 * Sends one POST request off the main thread and turns the JSON reply into a Results for the
 * caller's callbacks. onPreExecute shows a wait dialog. doInBackground sends the request through
 * HttpUtils and parses the reply. When the success key is "1", the optional data callback converts
 * the data object on the background thread. onPostExecute then dismisses the dialog and calls
 * either the success or the fail callback. Set the callbacks before execute so the background step
 * sees them; subclasses can replace doInBackground alone and keep the dialog and callback
 * handling.
 */
package com.velvotro.landing.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.HttpUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ProgressDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

/**
 * 后台POST请求。execute(地址[, 参数])；返回{"success":"1","message":..,"data":{..}}，
 * success为"1"时在后台线程把data交给dataCallback，其返回值作为Results的object，再在主线程回调success；
 * 否则回调fail，message为服务器信息；无返回或解析出错时failure为true、message为空
 */
public class BaseHttpTask extends AsyncTask<Params, Void, Results> {

    private static final String TAG = BaseHttpTask.class.getSimpleName();

    private final Context context;

    /** 请求期间显示载入框（仅在Activity中） */
    private final boolean showProgress;

    /** open接口：参数原样发送（值都为String），不加公共参数和签名 */
    private final boolean jytOpen;

    /**
     * Passed unchanged to HttpUtils; the shorter constructors pass an empty string.
     */
    private final String userAgent;

    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
    private AsyncTaskFailCallback asyncTaskFailCallback;
    /**
     * Runs on the background thread, so it must not touch views; its return value replaces the raw
     * data object in Results.
     */
    private AsyncTaskDataCallback asyncTaskDataCallback;

    public BaseHttpTask(Context context, boolean showProgress) {
        this(context, showProgress, false);
    }

    public BaseHttpTask(Context context, boolean showProgress, boolean jytOpen) {
        this(context, showProgress, jytOpen, "");
    }

    public BaseHttpTask(Context context, boolean showProgress, boolean jytOpen, String userAgent) {
        this.context = context;
        // Forced to false for any context that is not an Activity, so only an Activity ever gets
        // the dialog.
        this.showProgress = showProgress && context instanceof Activity;
        this.jytOpen = jytOpen;
        this.userAgent = userAgent;
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    public void setAsyncTaskDataCallback(AsyncTaskDataCallback asyncTaskDataCallback) {
        this.asyncTaskDataCallback = asyncTaskDataCallback;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            ProgressDialogUtils.instance(context).show("请稍候...");
        }
    }

    @Override
    protected Results doInBackground(Params... params) {
        // execute needs at least one Params whose url is set; this read happens before the try
        // block.
        String url = params[0].getUrl();
        // The second Params is optional; if it is absent or its map is null, an empty map is sent.
        Map<String, Object> data = params.length > 1 && params[1].getData() != null
                ? params[1].getData() : new HashMap<String, Object>();
        Results results;
        try {
            String retStr = HttpUtils.requestURLPost(url, data, jytOpen, userAgent);
            // An empty reply is marked as a failure with an empty message, which keeps it apart
            // from a server refusal.
            if (Validators.isEmpty(retStr)) {
                results = new Results(false, "");
                results.setFailure(true);
                return results;
            }
            JSONObject obj = JSONObject.parseObject(retStr);
            String message = JsonEntityUtils.getNotNullString(obj, "message");
            // Only the exact string "1" counts as success; "0", any other value or a missing key
            // takes the else branch with success false and failure false.
            if ("1".equals(obj.getString("success"))) {
                JSONObject dataObj = obj.getJSONObject("data");
                results = new Results(true, message, dataObj);
                // With no callback, object stays the raw data JSONObject; if data is null, the
                // callback is skipped and object stays null.
                if (asyncTaskDataCallback != null && dataObj != null) {
                    results.setObject(asyncTaskDataCallback.dataCallback(dataObj));
                }
            } else {
                results = new Results(false, message);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "请求出错：" + url, e);
            results = new Results(false, "");
            results.setFailure(true);
        }
        return results;
    }

    @Override
    protected void onPostExecute(Results results) {
        // The dialog is dismissed before either callback runs.
        if (showProgress) {
            ProgressDialogUtils.instance(context).dismiss(context);
        }
        // Both a refusal and a failure reach the fail callback; it can tell them apart with
        // isFailure.
        if (results.isSuccess()) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(results);
            }
        } else if (asyncTaskFailCallback != null) {
            asyncTaskFailCallback.failCallback(results);
        }
    }
}
