/*
 * Shows web pages in an embedded WebView and links them to native code through a JavaScript
 * bridge. When the view is built, the WebView is injected and configured, then given a JsInterface
 * object and a client that decides where each navigation goes. After every page finishes, a bridge
 * script from the assets runs in it, and a navigation to a fixed scheme URL makes the fragment
 * call that script's fetchQueue. The activity chooses the page through callByActivity, which loads
 * a tab's URL with the headers from getWebViewHeader.
 */
package com.velvotro.landing.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.velvotro.landing.R;
import com.velvotro.landing.common.JsInterface;
import com.velvotro.landing.entity.TabProperty;
import com.velvotro.landing.enums.CommandEnum;
import com.velvotro.landing.utils.HttpUtils;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.io.IOUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;

import java.io.IOException;
import java.io.InputStream;

public class FragmentWeb extends BaseFragment {
    private static final String TAG = FragmentWeb.class.getSimpleName();

    /**
     * Filled by ViewUtils.inject in onCreateView and null before that, which is why callByActivity
     * checks it.
     */
    @InjectView(R.id.webView)
    private WebView webView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "--onCreate--");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtils.debug(TAG, "--onCreateView--");
        View view = inflater.inflate(R.layout.frame_web, container, false);
        // Must run before the two init calls below, since both dereference the injected webView.
        ViewUtils.inject(this, view);

        initWebSettings();

        initJsInterface();

        return view;
    }



    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 开启JavaScript
        webSettings.setJavaScriptEnabled(true);

        // 修改UA
        String ua = webSettings.getUserAgentString();
        // A user agent ending in "Safari/537.36" becomes "Safari/537.36_landing", so pages can
        // tell they run inside this app.
        webSettings.setUserAgentString(ua + "_landing");

        webSettings.setSavePassword(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 混合内容兼容模式：http图片可显示，http脚本不执行
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);

        // h5 缓存
        webSettings.setAppCacheMaxSize(8*1024*1024); // 设置缓冲大小，8M
        // The application context's cache directory holds the H5 app cache, whose size limit above
        // is 8,388,608 bytes.
        String appCachePath = FragmentWeb.this.getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath); // 设置Application Caches缓存目录
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true); // dom缓存
        webSettings.setAllowFileAccess(true);
    }



    private void initJsInterface() {

        JsInterface jsInterface = new JsInterface(getActivity(), getContext());

        jsInterface.setWebView(webView);

        // The user is handed over once, when the view is built; this method never updates it
        // later.
        jsInterface.setLoginedUser(getLoginedUser());

        // Pages reach the bridge object as window.androidInterface.
        webView.addJavascriptInterface(jsInterface, "androidInterface");

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug(TAG, "override url:" + url);

                // 拦截 js 调用，获取 js 队列消息
                if ("weikescheme://__WEIKEJB_QUEUE_MESSAGE__".equals(url)) {
                    // Only this exact URL matches; it is answered by running fetchQueue in the
                    // page and is never loaded itself.
                    doJS("WeikeJSBridge.fetchQueue();");
                } else {
                    if (url.startsWith("weixin://wap/pay?")) {
                        LogUtils.debug(TAG, "微信H5支付");
                        try {
                            // Hands the payment URL to whichever app handles the weixin scheme; if
                            // none does, startActivity throws and the exception is only printed.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            getContext().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("http") && HttpUtils.isSameHost(url, view.getUrl())) {
                        // Only links on the shown page's host stay here, with the native bridge; others go to the browser below.
                        view.loadUrl(url, getWebViewHeader());
                    } else {
                        try {
                            // Any other URL, including http links to another host and unknown
                            // schemes, goes to an external app through ACTION_VIEW.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            getContext().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Returning true for every URL means the WebView never navigates on its own; the
                // same-host branch reloads through loadUrl so the headers are attached.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtils.debug(TAG, "resource:" + url);
                // Only logs; the default response is returned, so no resource is replaced.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Runs after every finished page, including each same-host reload, so every
                    // page gets the bridge script; if the asset cannot be read, the page stays
                    // without it.
                    InputStream in = getContext().getAssets().open("WeikeJSBridge.js");
                    String jsContent = IOUtils.toString(in, "utf-8");
                    doJS(jsContent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // A page with a certificate error is not loaded; nothing is shown or retried.
                handler.cancel();
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                LogUtils.debug(TAG, "onScaleChanged:" + oldScale + ":" + newScale);
                super.onScaleChanged(view, oldScale, newScale);
            }
        });

    }


    private void doJS(String js) {
        // From API 19, evaluateJavascript runs the script without a navigation; older versions
        // fall back to a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl("javascript:" + js);
        }
    }


    /**
     * These lifecycle overrides only log; the WebView itself is not paused, resumed or destroyed
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "--onResume--");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug(TAG, "--onPause--");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug(TAG, "--onStop--");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "--onDestroy--");
    }

    @Override
    public boolean callByActivity(int command, Object... data) {
        LogUtils.debug(TAG, "command = " + command);

        // data[0] must be a boxed int tab index, or the cast below throws; an empty or null data
        // array skips loading.
        if (command == CommandEnum.WEBVIEW_URL.getValue() && data != null && data.length > 0) {
            // Assumes the host is MainActivity; a missing tab property leaves the current page as
            // it is.
            TabProperty property = ((MainActivity)getContext()).getTabProperty((int)data[0]);
            if (property != null) {
                String url = property.getWebViewUrl();
                if (webView != null) {
                    webView.loadUrl(url, getWebViewHeader());
                }
            }
        }

        // Always delegates to the base class and returns its result, whether or not a URL was
        // loaded.
        return super.callByActivity(command, data);
    }

}
