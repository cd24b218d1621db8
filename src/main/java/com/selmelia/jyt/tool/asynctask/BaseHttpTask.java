/*
 * Runs one HTTP POST on a worker thread and turns the JSON reply into a Results object for the UI
 * thread. onPreExecute may show a blocking progress dialog, doInBackground posts and parses, and
 * onPostExecute closes the dialog and calls one callback. The sign mode and request type are
 * handed straight to HttpUtils. Every setter must run before execute, since the fields are read on
 * both threads.
 */
package com.selmelia.jyt.tool.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.entity.Params;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.AsyncTaskDataCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.utils.HttpUtils;
import com.selmelia.jyt.tool.utils.LogUtils;

import java.util.HashMap;

/**
 * Posts to execute(url, body) and reads the reply {success, message, data}. success "1" passes
 * data through the data callback (on the worker thread) to the success callback; anything else
 * goes to the fail callback with the server's message.
 */
public class BaseHttpTask extends AsyncTask<Params, Void, Results> {

    private static final String TAG = BaseHttpTask.class.getSimpleName();

    private Context context;
    private boolean showProgress;
    /** 0 common params and sign, 1 plain params, 2 OPEN API params (see HttpUtils) */
    private int openApiSign;
    /** 1 post json, other post form */
    private int requestType;
    private ProgressDialog progressDialog;

    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
    private AsyncTaskFailCallback asyncTaskFailCallback;
    private AsyncTaskDataCallback asyncTaskDataCallback;

    public BaseHttpTask(Context context, boolean showProgress, int openApiSign) {
        this.context = context;
        this.showProgress = showProgress;
        this.openApiSign = openApiSign;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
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
        // The dialog needs a live window, so it is shown only for an Activity that is not
        // finishing. The last argument makes it impossible for the user to cancel.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialog.show(context, null, "加载中...", true, false);
        }
    }

    @Override
    protected Results doInBackground(Params... params) {
        // The first Params carries the url and a second one, if present, carries the body. With
        // only one Params an empty map is posted.
        String url = params[0].getUrl();
        String result = HttpUtils.requestURLPost(url, params.length > 1 ? params[1].getMap() : new HashMap<String, Object>(), openApiSign, requestType, null);
        // An empty reply ends here with a network error message, without any parsing.
        if (Validators.isEmpty(result)) {
            return new Results(false, "网络异常，请稍后重试");
        }
        try {
            JSONObject json = JSON.parseObject(result);
            String message = json.getString("message");
            // success is compared as a string, so only "1" counts. A missing field or "0" takes
            // the failure path, with the server message or a default text.
            if (!"1".equals(json.getString("success"))) {
                return new Results(false, Validators.isEmpty(message) ? "请求失败" : message);
            }
            JSONObject data = json.getJSONObject("data");
            // With no data callback the raw data object becomes the result, and it may be null. A
            // callback always gets a non-null object, an empty one when data is absent.
            Object object = asyncTaskDataCallback == null ? data
                    : asyncTaskDataCallback.dataCallback(data != null ? data : new JSONObject());
            return new Results(true, message, object);
        } catch (Exception e) {
            LogUtils.error(TAG, "解析出错：" + url, e);
            return new Results(false, "数据解析出错");
        }
    }

    @Override
    protected void onPostExecute(Results results) {
        // Dismiss is wrapped so that a failure there does not stop the callbacks below.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Either callback may be unset, and then the outcome is dropped.
        if (results.isSuccess()) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(results);
            }
        } else if (asyncTaskFailCallback != null) {
            asyncTaskFailCallback.failCallback(results);
        }
    }
}
