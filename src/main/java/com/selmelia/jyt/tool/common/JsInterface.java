/*
 * Holds what calls from the page need: the hosting activity, a context, the WebView, a flag for
 * the right button and a callback into the activity. The static customBack lets native code hand
 * the back key to the page by running its script.
 */
package com.selmelia.jyt.tool.common;

import android.app.Activity;
import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * JS接口类: the object a web page reaches as window.androidInterface.
 */
public class JsInterface {

    private Activity activity;
    private Context context;
    private WebView webView;
    private boolean hideRightBtn;
    private JSCallBack jsCallBack;

    /**
     * The activity hosts the page; the context builds intents.
     */
    public JsInterface(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setHideRightBtn(boolean hideRightBtn) {
        this.hideRightBtn = hideRightBtn;
    }

    public void setJsCallBack(JSCallBack jsCallBack) {
        this.jsCallBack = jsCallBack;
    }

    /**
     * Hands the back key to the page (its url had customReturn=1): runs the page's customBack().
     */
    public static void customBack(WebView webView) {
        // A null WebView is ignored. The call is a javascript: URL, so it runs in the current page
        // and needs customBack() to be defined there.
        if (webView != null) {
            webView.loadUrl("javascript:customBack()");
        }
    }

    /**
     * 以下为自定义的js接口: implemented by the activity hosting the page.
     */
    public interface JSCallBack {
    }
}
