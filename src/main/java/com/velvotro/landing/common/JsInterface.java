/*
 * Bridges a WebView page to native code. The page calls onReceiveValue with a JSON array of action
 * objects, and only the "startQrcodeScan" action triggers anything. That action starts the scanner
 * activity and registers a one-shot broadcast receiver. When the receiver fires, it unregisters
 * itself and passes the scanned value to the page's doAfterScan function through doJs, which runs
 * loadUrl on the WebView's thread. setWebView must be called before a scan is requested; otherwise
 * no receiver is registered and the page never gets the result.
 */
package com.velvotro.landing.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.WebView;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import zbar.lib.CaptureActivity;

/**
 * JS接口类
 */
public class JsInterface {

    private static final String TAG = "JsInterface";

    private Context context;
    private Activity activity;//此html的activity

    private JSCallBack jsCallBack;//js回调
    private WebView webView;
    private LoginedUser loginedUser;

    public static final String PARAM_UNIQUE_ID = "param.unique.id";
    public static final String PARAM_AUDIO_FORMAT = "param.audio.format";
    public static final String PARAM_PHOTO_NUM = "param.photo.num";
    public static final String PARAM_COMMENT_TYPE = "param.comment.type";

    private Handler handler = new Handler();

    /**
     * Non-null only while a scan result is still awaited, so repeated scan requests register at
     * most one receiver.
     */
    private BroadcastReceiver scanReceiver;

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setLoginedUser(LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
    }

    public void setJsCallBack(JSCallBack jsCallBack) {
        this.jsCallBack = jsCallBack;
    }

    /**
     * The activity is needed for startActivityForResult; the context creates the intent and
     * registers the scan receiver.
     */
    public JsInterface(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * JS调用原生能力
     */
    @JavascriptInterface
    public void onReceiveValue(String params) {
        LogUtils.debug(TAG, params);
        JSONArray array;
        try {
            // Input that is not a JSON array throws, and the catch below swallows the exception,
            // so no action runs.
            array = JSON.parseArray(params);
            for (int i = 0; i < array.size(); i++) {
                JSONObject one = array.getJSONObject(i);
                LogUtils.info(TAG, "webView页面请求数据====" + one.toJSONString());
                String actionType = one.getString("actionType");
                String name = one.getString("name");
                String src = one.getString("src");
                JSONArray jsonArray = one.getJSONArray("urls");
                // photos stays null when "urls" is missing or empty; otherwise it receives a copy
                // of every entry.
                String[] photos = null;
                if (jsonArray != null && jsonArray.size() > 0) {
                    photos = new String[jsonArray.size()];
                    jsonArray.toArray(photos);
                }
                // getIntValue yields 0 when "index" is absent.
                int index = one.getIntValue("index");
                if ("startQrcodeScan".equals(actionType)) {
                    Intent intent = new Intent(context, CaptureActivity.class);
                    intent.putExtra("is_from_webview", true);
                    // The scan result returns through the activity's onActivityResult, which must
                    // match this request code.
                    activity.startActivityForResult(intent, CommonWebViewActivity.SAO_YI_SAO);
                    // The host broadcasts the scanned text (BaseActivityUtils.dealQRScanResult); the page gets it once.
                    if (webView != null && scanReceiver == null) {
                        scanReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context ctx, Intent data) {
                                // The receiver unregisters itself on the first delivery, so later
                                // scan broadcasts do not reach the page.
                                ctx.unregisterReceiver(this);
                                // Clearing the field lets the next scan request register a new
                                // receiver.
                                scanReceiver = null;
                                doJs("javascript:doAfterScan(" + JSON.toJSONString(data.getStringExtra("scanValue")).replace("%", "\\u0025") + ");");
                            }
                        };
                        context.registerReceiver(scanReceiver, new IntentFilter(Constants.ACTION_WEBVIEW_SCAN_QRCODE));
                    }
                }
            }
        } catch (Exception e) {
            // A failure in any element also stops the elements after it.
            e.printStackTrace();
        }
    }

    /**
     * Empty scripts are dropped. Without a WebView the call does nothing.
     */
    private void doJs(final String js) {
        if (!Validators.isEmpty(js)) {
            LogUtils.debug(TAG, "调用js：" + js);
            if (webView != null) {
                // Posting runs loadUrl on the WebView's own thread instead of the thread that
                // called the bridge.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(js);
                    }
                });
            }
        }
    }

    /**
     * 以下为自定义的js接口
     */
    public interface JSCallBack {
        /**
         * 标题分享
         *
         * @param title
         * @param url
         */
        public void sendShare(String title, String content, String url, String icon, int shareItem, List<String> urls);

        /**
         * 设置快捷按钮
         *
         * @param title
         * @param url
         */
        public void setQuickBtn(String title, String url, String icon);

        /**
         * @param url
         * @param content
         */
        public void sendSysSubInfo(String url, String content, String restype, String ticket, String type);
    }
}
