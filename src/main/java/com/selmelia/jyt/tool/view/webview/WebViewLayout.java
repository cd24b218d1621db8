/*
 * Wraps a web view and a progress bar in a RelativeLayout, configures it from launch Intent extras
 * and URL query flags, and routes back presses, link navigation, downloads and browser events. The
 * constructor only inflates the views. initWebView must then read the Intent, apply settings and
 * attach the JavaScript bridge and clients, and only after that does startWebView have a URL to
 * load. The bridge copies isHideRightBtn once during initWebView, while canCustomBack is read on
 * every back press. The host screen receives page, title, geolocation, file-chooser and back
 * events through the optional WebViewCallback.
 */
package com.selmelia.jyt.tool.view.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.common.AppConstants;
import com.selmelia.jyt.tool.common.Constants;
import com.selmelia.jyt.tool.common.JsInterface;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.view.progress.WebViewProgressBar;

import java.util.HashMap;
import java.util.Map;

public class WebViewLayout extends RelativeLayout {
    private static final String TAG = WebViewLayout.class.getSimpleName();

    /**
     * Values for type, set by initWebView; onBackPress switches on them, and any other value makes
     * a back press do nothing.
     */
    public final static int COMMON_ACTIVITY = 0;
    public final static int TAB_FRAGMENT = 1;
    public final static int COMMON_FRAGMENT = 2;

    private WebView webView;
    private WebViewProgressBar progressBar;

    private MyWebChromeClient myWebChromeClient;

    private Activity activity;
    private Context context;

    /**
     * Defaults to COMMON_ACTIVITY, so back presses go to the callback until initWebView supplies
     * another type.
     */
    private int type = COMMON_ACTIVITY;
    /**
     * Null until getIntentData finds the param.url extra; startWebView loads exactly what this
     * field holds.
     */
    private String headUrl;
    /**
     * Each flag keeps its default until an Intent extra sets it, and then a URL query flag can set
     * it again, so a URL flag wins over an extra.
     */
    private boolean isHideRightBtn = true;
    private boolean needCopyBtn = false;
    private boolean canCustomBack = false;
    private boolean hideNavigation = false;
    private WebViewCallback webViewCallback;

    /**
     * The context is cast to Activity only when it is one; otherwise activity stays null, and
     * JsInterface and gotoActionView then receive that null.
     */
    public WebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if(context instanceof Activity) {
            this.activity = (Activity) context;
        }
        init();
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isHideRightBtn() {
        return isHideRightBtn;
    }

    public void setHideRightBtn(boolean isHideRightBtn) {
        this.isHideRightBtn = isHideRightBtn;
    }

    public boolean isNeedCopyBtn() {
        return needCopyBtn;
    }

    public void setNeedCopyBtn(boolean needCopyBtn) {
        this.needCopyBtn = needCopyBtn;
    }

    public boolean isCanCustomBack() {
        return canCustomBack;
    }

    public void setCanCustomBack(boolean canCustomBack) {
        this.canCustomBack = canCustomBack;
    }

    public boolean isHideNavigation() {
        return hideNavigation;
    }

    public void setHideNavigation(boolean hideNavigation) {
        this.hideNavigation = hideNavigation;
    }

    public void setWebViewCallback(WebViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
    }

    /**
     * Both shorter constructors end in the three-argument one, so init runs exactly once per
     * instance.
     */
    public WebViewLayout(Context context) {
        this(context, null);
    }

    public WebViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Inflated with a null root, so the layout root's own layout params are dropped, and
        // addView then attaches it with default params.
        View view = LayoutInflater.from(context).inflate(R.layout.jyt_webview_layout, null);
        this.webView = (WebView) view.findViewById(R.id.webView);
        progressBar = (WebViewProgressBar) view.findViewById(R.id.progressBar);

        addView(view);
    }

    /**
     * Call once before startWebView. getIntentData must come first because it sets headUrl and the
     * flags, and initJsInterface copies isHideRightBtn as it stands at that moment.
     */
    public void initWebView(int type, Intent intent) {
        this.type = type;
        getIntentData(intent);
        initWebSettings();
        initJsInterface();
    }

    private void getIntentData(Intent intent){
        // With no Intent, every flag keeps its current value and headUrl stays unset.
        if(intent == null) {
            return;
        }
        headUrl = intent.getStringExtra("param.url");

        LogUtils.debug(TAG, "初始地址：" + headUrl);

        // Both extras are read before the empty-URL check, so they apply even when no URL is
        // given.
        isHideRightBtn = intent.getBooleanExtra("param.hide.right.btn", true);
        hideNavigation = intent.getBooleanExtra("param.hide.navigation", false);
        if (Validators.isEmpty(headUrl)) {
            LogUtils.debug(TAG, "地址为空");
            return;
        }
        if (!headUrl.startsWith("http")) {
            headUrl = "http://" + headUrl;
        }
        getParamFromUrlAndSet(headUrl);


    }

    /***
     * 解析特殊参数
     * hideRightButton 是否隐藏右侧按钮 1隐藏
     * showMoreButton 是否显示更多按钮  1 显示
     * customReturn 点返回时，交由js处理  1 执行
     * @param url
     */
    private void getParamFromUrlAndSet(String url) {
        // A flag changes only when its query parameter is present and non-empty: 1 sets it true
        // and any other value, such as 0, sets it false. A parse exception is logged and leaves
        // the flags as they were.
        try {
            Uri uri = Uri.parse(url);
            String hideRightButtonParam = uri.getQueryParameter("hideRightButton");
            String showMoreButtonParam = uri.getQueryParameter("showMoreButton");
            String customReturnParam = uri.getQueryParameter("customReturn");

            if(!Validators.isEmpty(hideRightButtonParam)) {
                isHideRightBtn = hideRightButtonParam.equals("1");
            }

            if(!Validators.isEmpty(showMoreButtonParam)) {
                needCopyBtn = showMoreButtonParam.equals("1");
            }

            if(!Validators.isEmpty(customReturnParam)) {
                canCustomBack = customReturnParam.equals("1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "webView getParam from url error");
        }
    }

    public void onBackPress() {
        switch (type) {
            case COMMON_ACTIVITY:
                onBackPressByActivity();
                break;
            case TAB_FRAGMENT:
                onBackPressByTabFragment();
                break;
            case COMMON_FRAGMENT:
                onBackPressByFragment();
                break;
            default:
                break;
        }
    }

    /**
     * JavaScript handling takes priority whenever canCustomBack is set, even if the page has
     * history. Otherwise the view goes back one page, and only on the first page is
     * GO_BACK_BROADCAST sent for the host to act on.
     */
    private void onBackPressByTabFragment() {
        if (canCustomBack) {
            LogUtils.debug(TAG, "自定义返回事件");
            JsInterface.customBack(webView);
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
                LogUtils.debug(TAG, "返回上一层页面");
            } else {
                context.sendBroadcast(new Intent(Constants.GO_BACK_BROADCAST));
            }
        }
    }

    private void onBackPressByActivity() {
      // Activity hosts handle the back press entirely themselves; with no callback set, a back
      // press does nothing here.
      if(null != webViewCallback) {
        webViewCallback.onActivityBackPress();
      }
    }

    private void onBackPressByFragment() {
        //暂不作处理

    }


    public void startWebView() {
        loadUrl(headUrl);
    }

    /**
     * Every load made here is given a fresh map of the ldver and app headers from
     * getWebViewHeader.
     */
    public void loadUrl(String url) {
        if (null != webView) {
            webView.loadUrl(url, getWebViewHeader());
        }
    }

    public void reload() {
        if(null != webView) {
            webView.reload();
        }
    }

    public void onResume() {
        if(null != webView) {
            webView.onResume();
        }
    }

    public void onPause() {
        if(null != webView) {
            webView.onPause();
        }
    }

    /**
     * The view is stopped, its children are detached and it is then destroyed, so the layout
     * cannot load pages after this call.
     */
    public void onDestroy() {
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptEnabled(true);
        // An underscore and the configured suffix are appended to the current user agent, so
        // running initWebSettings twice would append the suffix twice.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "_" + JytEnvConfigs.getInstance().getWebViewUserAgent());
        webSettings.setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 混合内容兼容模式：http图片可显示，http脚本不执行
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSaveFormData(false);
        // 使用内置的缓存
        webSettings.setAppCacheEnabled(true);
        // The app cache is capped at 8 * 1024 * 1024 = 8388608 bytes.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        // 缓存存放路径
        webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setCacheMode(-1);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
    }

    private void initJsInterface() {
        // The bridge is built from the state at this moment. A host activity that implements
        // JSCallBack becomes its callback; otherwise the callback is null.
        final JsInterface ji = new JsInterface(activity, context);
        ji.setWebView(webView);
        ji.setHideRightBtn(isHideRightBtn);
        ji.setJsCallBack(activity instanceof JsInterface.JSCallBack ? (JsInterface.JSCallBack) activity : null);
        // Page scripts reach the bridge as window.androidInterface.
        webView.addJavascriptInterface(ji, "androidInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView webView, float v, float v1) {
                LogUtils.debug(TAG, "onScaleChanged:" + v +":"+v1);
                super.onScaleChanged(webView, v, v1);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                LogUtils.debug(TAG,"onReceivedSslError");
                // Every SSL error cancels the load, so no page with a certificate error is ever
                // shown.
                sslErrorHandler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                LogUtils.debug(TAG,"resource:" + s);
                return super.shouldInterceptRequest(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug(TAG, "override url:" + url);
                if (url.startsWith("weixin://wap/pay?")) {
                    LogUtils.debug(TAG, "微信H5支付");
                    gotoActionView(url);
                    return true;
                } else if (url.startsWith("http")) {
                    view.loadUrl(url, getWebViewHeader());
                    if(null != webViewCallback) {
                      webViewCallback.shouldOverrideUrlLoading();
                    }
                } else {
                    gotoActionView(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar appears on each page start and is hidden by onPageFinished or by
                // progress reaching 100, whichever comes first.
                progressBar.setVisibility(View.VISIBLE);
                if(null != webViewCallback) {
                  webViewCallback.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if(null != webViewCallback) {
                  webViewCallback.onPageFinished();
                }
                super.onPageFinished(view, url);
            }
        });

        myWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(myWebChromeClient);
        // Downloads are not handled in the app; the download URL is handed to an external viewer.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s2, String s3, String s4, long l) {
                LogUtils.debug(TAG, "onDownloadStart()：" + s);
                gotoActionView(s);
            }
        });
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW, with a fade transition. Any failure,
     * such as no matching app or a layout built from a non-Activity context, is only printed, and
     * nothing opens.
     */
    private void gotoActionView(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.jyt_fade_in, R.anim.jyt_fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Geolocation, title and file-chooser events go to webViewCallback when one is set and are
     * dropped otherwise. When they are dropped, the geolocation permissionsCallback is never
     * answered. Dialogs and timeouts keep the superclass behavior.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback permissionsCallback) {
            LogUtils.debug(TAG, "onGeolocationPermissionsShowPrompt()");
            if(null != webViewCallback) {
              webViewCallback.onGeolocationPermissionsShowPrompt(origin, permissionsCallback);
            }
        }

        @Override
        public boolean onJsTimeout() {
            LogUtils.debug(TAG, "onJsTimeout()");
            return super.onJsTimeout();
        }

        @Override
        public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsConfirm(webView, s, s1, jsResult);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
            return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
        }

        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsAlert(webView, s, s1, jsResult);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            LogUtils.debug(TAG, "onReceivedTitle");
            if(null != webViewCallback) {
              webViewCallback.onReceivedTitle(webView, title);
            }
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
          if(null != webViewCallback) {
            webViewCallback.openFileChooser(filePathCallback, acceptType);
          }
        }

        /**
         * The capture argument is dropped, and handling goes through the two-argument overload.
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            openFileChooser(filePathCallback, acceptType);
        }
        
        //Android 5.0+ 可获取的方法
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
          // Returns true whether or not a callback exists, so the chooser always counts as handled
          // here.
          if(null != webViewCallback) {
            webViewCallback.onShowFileChooser(filePathCallback, fileChooserParams);
          }
          return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            LogUtils.debug(TAG, "onProgressChanged:" + i);
            // The value goes straight to the bar, and at 100 the bar is also hidden, which can
            // happen before onPageFinished runs.
            progressBar.updateProgress(i);
            if(i == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtils.debug(TAG, "consoleMessage--" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * A new map is built on every call with two headers: ldver from AppConstants.sdkVersion, and
     * app from the environment config's app name.
     */
    protected Map<String, String> getWebViewHeader() {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("ldver", AppConstants.sdkVersion);
        extraHeaders.put("app", JytEnvConfigs.getInstance().getAppName());
        return extraHeaders;
    }
    
    /**
     * Implemented by the host screen and called only when set through setWebViewCallback.
     * shouldOverrideUrlLoading fires after an http link has already been loaded here, so it cannot
     * stop that load.
     */
    public static interface WebViewCallback {
      
      public void onActivityBackPress();
      
      public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback permissionsCallback);
      
      public void onReceivedTitle(WebView webView, String title);
      
      public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType);
      
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
      
      public void onPageStarted();
      
      public void onPageFinished();
      
      public void shouldOverrideUrlLoading();
    }
}
