/*
 * Shows one web page inside an in-app com.tencent.smtt WebView and connects it to native features
 * such as QR scanning, file upload, geolocation and a header menu. onCreate reads the page address
 * from the launch intent and takes display flags from its query string. init then registers the
 * scan receiver, builds the options popup, applies web settings and installs the clients, and its
 * last step loads the page. Page scripts reach native code through the androidInterface object and
 * the bridge script injected after each page load, and native code calls into the page through
 * doJS. Uploads, geolocation prompts and scan results pass through fields that are set when a
 * request starts and cleared or consumed when its answer arrives.
 */
package com.velvotro.landing.activity.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.tencent.smtt.sdk.WebChromeClient.FileChooserParams;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm;
import com.tencent.smtt.sdk.WebSettings.PluginState;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.classcircle.SendExpressionActivity;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.common.JsInterface;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.HttpUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.PermissionManager;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.utils.ThreadUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.popupwindow.PopupWindowUtils;
import com.velvotro.landing.utils.popupwindow.PopupWindowUtils.OnPopupItemClick;
import com.velvotro.landing.view.progress.WebViewProgressBar;
import com.selmelia.andframe.bigapple.io.IOUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zbar.lib.CaptureActivity;

/**
 * 公共的webView的加载界面
 *
 */
@SuppressLint("SetJavaScriptEnabled, AddJavascriptInterface")
public class CommonWebViewActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = CommonWebViewActivity.class.getSimpleName();
    /**
     * Request code for the camera or picker when the page's callback came from openFileChooser and
     * expects one Uri; onActivityResult answers with a single Uri under this code.
     */
    public static final int FILECHOOSER_RESULTCODE = 555;
    /**
     * Request code for the same two flows when the callback came from onShowFileChooser and
     * expects a Uri array.
     */
    public static final int FILECHOOSER_NEW_RESULTCODE = 556;
    /**
     * Request code for the location permission asked from the geolocation dialog;
     * onRequestPermissionsResult handles it.
     */
    public static final int LOCATION_REQUEST = 660;
    public static final int SAO_YI_SAO = 557;// 主界面扫一扫
    /**
     * Decision for the geolocation prompt now showing. The dialog buttons and the permission
     * result write it, and the dialog's dismiss listener passes it on to the page.
     */
    private boolean locationAllowed;
    public static final String PARAM_URL = "param.url";// 请求访问地址
    /**
     * Read in initWebSettings: when true, app cache, DOM storage and file access are enabled;
     * false when the extra is absent.
     */
    public static final String PARAM_SUPPORT_HTML5 = "param.support.html5";// 是否支持HTML5
    /**
     * True when the extra is absent.
     */
    public static final String PARAM_USE_WIDE_VIEW_PORT = "param.use.wide.view.port";// 是否支持widevport
    public static final String IS_SHOW_MORE = "isShowMore";// 是否显示更多布局
    public static final String NEED_COPY_BTN = "needCopyBtn";// 是否需要复制按钮
    @InjectView(R.id.returnBtn)
    private ImageButton returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    /**
     * Dim overlay shown while the options popup is open and hidden again from the popup's dismiss
     * listener.
     */
    @InjectView(R.id.foreground)
    private View foreGround;
    @InjectView(R.id.moreSelectLayout)
    private RelativeLayout moreSelectLayout;
    @InjectView(R.id.moreImage)
    private ImageView moreImage;
    @InjectView(R.id.webView)
    private WebView webView;
    @InjectView(R.id.progressBar)
    private WebViewProgressBar progressBar;
    /**
     * rightBtn, quickBtn and quickBtnArea form the page-configurable header action; initQuickArea
     * shows at most one of the two controls.
     */
    @InjectView(R.id.rightBtn)
    private TextView rightBtn;
    @InjectView(R.id.quickBtn)
    private ImageView quickBtn;
    @InjectView(R.id.quickBtnArea)
    private FrameLayout quickBtnArea;
    @InjectView(R.id.rootLayout)
    private RelativeLayout rootLayout;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;

    /**
     * Set by the first onPause, so onResume resumes the WebView only after it has really been
     * paused.
     */
    private boolean isOnPause = false;

    /**
     * Page titles keyed by URL, filled in onReceivedTitle and read back in onPageFinished.
     */
    protected Map<String, String> titles = new HashMap<String, String>();
    /**
     * Default true; only the hideRightButton query parameter of the launch address changes it.
     */
    private boolean isShowMoreBtn = true;
    /**
     * Controls whether the copy and open-in-browser entries appear; set by the showMoreButton
     * query parameter.
     */
    private boolean needCopyBtn = false;

    /**
     * Launch address after normalizing; also the reference host that decides which links stay in
     * this WebView.
     */
    private String url;

    private PopupWindow rightPopWindow = null;

    /**
     * Pending upload callback, kept raw-typed because it holds either a ValueCallback<Uri> or a
     * ValueCallback<Uri[]>. The request code used tells which one. It is nulled as soon as it has
     * been answered.
     */
    protected ValueCallback mUploadMessage;

    /**
     * File Uri the camera was asked to write to; it becomes the upload result when the camera
     * returns no data Uri.
     */
    protected Uri cameraResult;

    private MyWebChromeClient myWebChromeClient;

    private PopupWindow locationDialog;

    /**
     * Answer target for the geolocation prompt now showing; each new prompt replaces it.
     */
    private LocationCallback locationCallback;

    /**
     * Registered in init and unregistered in onDestroy.
     */
    private BroadcastReceiver scanQrReceiver;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST:
                // Starts as granted. A fine-location result other than 0 (granted), or any other
                // permission in the reply, turns it off. For example, permissions
                // [ACCESS_FINE_LOCATION] with results [0] stays true, and results [-1] gives
                // false. An empty reply, as when the request is interrupted, counts as refused.
                locationAllowed = true;
                if (permissions != null && permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        switch (permissions[i]) {
                            case Manifest.permission.ACCESS_FINE_LOCATION:
                                if (grantResults[i] != 0) {
                                    locationAllowed = false;
                                }
                                break;
                            default:
                                locationAllowed = false;
                                break;
                        }
                    }
                } else {
                    locationAllowed = false;
                }
                // Dismissing fires the listener set in onGeolocationPermissionsShowPrompt, which
                // hands locationAllowed to the page's geolocation callback.
                if (locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.common_webview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        returnBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_system_back));

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(PARAM_URL);// 取得需要加载的网页地址
            LogUtils.debug(TAG, url);

            // With no address there is nothing to load, so the activity closes before init runs.
            if (Validators.isEmpty(url)) {
                ToastUtils.displayTextShort(this, "请求地址为空");
                finish();
                return;
            }
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            // Runs before init so the flags it sets are in place when the header and popup are
            // built.
            getParamFromUrlAndSet(url);
        }

        init();
    }

    /**
     * 从URL中获取参数并设置
     *
     * @param url
     */
    private void getParamFromUrlAndSet(String url) {
        try {
            // 带有参数的url设置
            Uri uri = Uri.parse(url);
            // hideRightButton=0 keeps the options area shown and any other non-empty value hides
            // it. showMoreButton=1 enables the copy and browser entries and any other non-empty
            // value disables them. Absent or empty parameters keep the defaults. For example,
            // ?hideRightButton=1&showMoreButton=1 gives isShowMoreBtn false and needCopyBtn true.
            String hideRightButton = uri.getQueryParameter("hideRightButton");
            String showMoreButton = uri.getQueryParameter("showMoreButton");
            if (!Validators.isEmpty(hideRightButton)) {
                isShowMoreBtn = hideRightButton.equals("0") ? true : false;
            }
            if (!Validators.isEmpty(showMoreButton)) {
                needCopyBtn = showMoreButton.equals("1") ? true : false;
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the defaults stay.
            e.printStackTrace();
            LogUtils.error(TAG, "webview set title color error");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "11");
        // Both chooser codes share one path. The code only decides whether the page receives a
        // single Uri or a one-element array.
        if ((requestCode == FILECHOOSER_RESULTCODE || requestCode == FILECHOOSER_NEW_RESULTCODE)) {
            if (resultCode == RESULT_OK) {
                LogUtils.debug(TAG, "22");
                if (null != mUploadMessage) {
                    LogUtils.debug(TAG, "33:" + mUploadMessage.toString() + ";data:" + data + ";code:" + resultCode);
                    // A picked file arrives as the intent's data Uri. The camera, given
                    // EXTRA_OUTPUT, may return no data, in which case the saved cameraResult file
                    // is used instead.
                    Uri rlt = data == null ? null : data.getData();
                    LogUtils.debug(TAG, "44:" + rlt + ";" + cameraResult);
                    if (rlt == null) {
                        if (cameraResult != null) {
                            String path = cameraResult.getPath();
                            File file = new File(path);
                            LogUtils.debug(TAG, "441:" + file);
                            LogUtils.debug(TAG, "4411");
                            if (requestCode == FILECHOOSER_RESULTCODE) {
                                mUploadMessage.onReceiveValue(Uri.fromFile(file));
                            } else {
                                mUploadMessage.onReceiveValue(new Uri[] { Uri.fromFile(file) });
                            }
                            // Both fields are cleared so a later chooser request starts without
                            // stale state.
                            mUploadMessage = null;
                            cameraResult = null;
                        } else {
                            // Neither a picked file nor a camera file exists, so the page is
                            // answered with null to end its upload request.
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                    } else {
                        if (requestCode == FILECHOOSER_RESULTCODE) {
                            mUploadMessage.onReceiveValue(rlt);
                        } else {
                            mUploadMessage.onReceiveValue(new Uri[] { rlt });
                        }
                        mUploadMessage = null;
                    }

                    LogUtils.debug(TAG, "55");
                }

            } else {
                // Canceled or failed: the page is answered with null so its request does not stay
                // open.
                LogUtils.debug(TAG, "一一一");
                if (null != mUploadMessage) {
                    LogUtils.debug(TAG, "二二二");
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        } else if (requestCode == SAO_YI_SAO && resultCode == RESULT_OK) {
            // The scanner's URL is passed, together with the logged-in user, to
            // BaseActivityUtils.dealQRScanResult.
            String url = data.getStringExtra(CaptureActivity.RESULT_QR_URL);
            BaseActivityUtils.dealQRScanResult(this, getLoginedUser(), url, true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView and then notifies the page by calling its global wkOnPause function.
        if (webView != null) {
            webView.onPause();
            isOnPause = true;
            doJS("wkOnPause()");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && isOnPause) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from the layout and stopped before destroy is called on it.
        rootLayout.removeView(webView);
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        // Null when onCreate closed early on an empty address, because init, which registers it,
        // never ran.
        if (scanQrReceiver != null) {
            unregisterReceiver(scanQrReceiver);
            scanQrReceiver = null;
        }
    }

    @Override
    protected void onBackPress() {
        // Back walks the page history first and closes the activity only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the requested orientation, which onCreate set to unspecified, rather than
        // newConfig. The page's onRotate receives 1 only when landscape was requested and 0
        // otherwise.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            doJS("onRotate(1)");
        } else {
            doJS("onRotate(0)");
        }
    }

    private void init() {
        // Order matters: settings are applied before initJsInterface, whose last step loads the
        // page.
        initReceiver();
        initRightPopupWindow();
        View.OnClickListener backListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPress();
            }
        };
        returnBtn.setOnClickListener(backListener);
        // Tapping the title also acts as back.
        title.setOnClickListener(backListener);

        moreImage.setImageDrawable(getResources().getDrawable(R.drawable.webview_more_selector));

        // This code only ever makes the area visible, never hides it, so a false flag leaves the
        // layout's own visibility in place.
        if (isShowMoreBtn) {
            moreSelectLayout.setVisibility(View.VISIBLE);
        }
        moreSelectLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The copy and browser entries are re-toggled from needCopyBtn before each
                // showing.
                resetRightPopupWindow();
                showPopupWindow();
            }
        });
        initWebSettings();
        initJsInterface();
    }

    private void initReceiver() {
        // Forwards the scanValue extra of each Constants.ACTION_WEBVIEW_SCAN_QRCODE broadcast to
        // the page's doAfterScan function.
        scanQrReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.hasExtra("scanValue")) {
                    final String scanValue = intent.getStringExtra("scanValue");
                    if (webView != null) {
                        webView.post(new Runnable() {

                            @Override
                            public void run() {
                                // 转义后作为JS字符串参数传入
                                String safeValue = scanValue == null ? null : scanValue.replace("\\", "\\\\")
                                        .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                                        .replace("%", "\\x25");
                                // Backslashes are escaped first so the backslashes added for
                                // quotes and line breaks are not doubled, and percent signs become
                                // the \x25 escape. For example, the raw value a\b'c is passed as
                                // a\\b\'c inside the quotes. A null scanValue is concatenated as
                                // the text null, so the page receives the string 'null'.
                                String js = "javascript:doAfterScan('" + safeValue + "');";
                                webView.loadUrl(js);
                            }
                        });
                    }
                }
            }
        };
        // No handler is given, so onReceive runs on the main thread.
        registerReceiver(scanQrReceiver, new IntentFilter(Constants.ACTION_WEBVIEW_SCAN_QRCODE));
    }

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptEnabled(true);
        String ua = webSettings.getUserAgentString();
        // Appends _landing to the default user agent, which lets pages see that they run inside
        // this app.
        webSettings.setUserAgentString(ua + "_landing");// 设置UA
        webSettings.setSavePassword(false);
        if (Build.VERSION.SDK_INT >= 21) {
            // The android.webkit constant is passed to this WebView's settings, and only on API 21
            // and above.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);// 混合内容兼容模式
        }

        boolean isSupportHtml5 = getIntent().getBooleanExtra(PARAM_SUPPORT_HTML5, false);// 是否支持Html5
        boolean isUseWideViewPort = getIntent().getBooleanExtra(PARAM_USE_WIDE_VIEW_PORT, true);// 是否支持Widev
        if (isUseWideViewPort) {
            webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        }
        webSettings.setPluginState(PluginState.ON);// 启用插件

        if (isSupportHtml5) {
            webSettings.setAppCacheEnabled(true);// 启用应用缓存
            // 8 * 1024 * 1024 = 8,388,608 bytes.
            webSettings.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓存空间大小
            String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
            webSettings.setAppCachePath(appCachePath);// 设置应用缓存存放位置
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置WebView缓存模式

            webSettings.setDomStorageEnabled(true);// 启用DOM Storage API
            webSettings.setAllowFileAccess(true);// 设置可以访问文件
        }
    }

    private void initJsInterface() {
        // Exposes every @JavascriptInterface method of this activity to scripts as
        // androidInterface, on every page this WebView loads.
        webView.addJavascriptInterface(this, "androidInterface");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                LogUtils.debug(TAG, "onScaleChanged:" + oldScale + ":" + newScale);
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Every resource request is logged and then loaded normally.
                LogUtils.debug(TAG, "resource:" + url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug(TAG, "override url:" + url);
                // This address is the bridge's signal, not a page: the queue is fetched and
                // nothing is loaded.
                if ("weikescheme://__WEIKEJB_QUEUE_MESSAGE__".equals(url)) {
                    doJS("WeikeJSBridge.fetchQueue();");
                } else if (url.startsWith("weixin://wap/pay?")) {
                    LogUtils.debug(TAG, "微信H5支付");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("http") && HttpUtils.isSameHost(url, CommonWebViewActivity.this.url)) {
                    // Only links on the opened page's host stay here, with the native bridge; others go to the browser below.
                    view.loadUrl(url, getWebViewHeader());
                    // A same-host navigation hides the page-set header action, so the next page
                    // starts without it.
                    rightBtn.setVisibility(View.GONE);
                    quickBtnArea.setVisibility(View.GONE);
                } else {
                    // Other hosts and non-http schemes leave the app through ACTION_VIEW, and a
                    // failure is only logged.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Always true: every navigation is decided here, so the WebView never follows a
                // link by itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at each page start; onProgressChanged then feeds it through
                // updateProgress.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onProgressChanged also hides the bar when progress reaches 100.
                progressBar.setVisibility(View.GONE);

                if (isShowMoreBtn) {
                    moreSelectLayout.setVisibility(View.VISIBLE);
                }
                // 当页面重定向时，title显示为重定向前的title
                String titleStr = titles.get(webView.getUrl());
                if (!Validators.isEmpty(titleStr)) {
                    title.setText(titleStr);
                }
                try {
                    // The bridge script is read from assets and injected after every finished
                    // page, including same-host loads, so each new document gets it.
                    String script = IOUtils.toString(getAssets().open("WeikeJSBridge.js"), "utf-8");
                    doJS(script);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }
        });

        myWebChromeClient = new MyWebChromeClient();

        webView.setWebChromeClient(myWebChromeClient);

        // Downloads are not handled in-app. The URL goes to whatever app opens it, and a failure
        // is only logged.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                try {
                    LogUtils.debug(TAG, "onDownloadStart()：" + url);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // First load, sent with the headers from getWebViewHeader; same-host links later reuse
        // those headers.
        webView.loadUrl(url, getWebViewHeader());
    }

    /**
     * Handles page-level requests: geolocation prompts, file uploads, titles, progress and console
     * output.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissionsCallback callback) {
            LogUtils.debug(TAG, "onGeolocationPermissionsShowPrompt()");
            // Kept in a field so the dismiss listener can answer this origin whichever way the
            // dialog closes. The third invoke argument is false, so the decision is not retained
            // for later prompts.
            locationCallback = new LocationCallback() {

                @Override
                public void locationPermission(boolean locationAllowed) {
                    if(locationAllowed) {
                        callback.invoke(origin, true, false);
                    } else {
                        callback.invoke(origin, false, false);
                    }
                }
            };

            // Built once and reused; only the tip text and the listeners are replaced for each
            // prompt.
            if (locationDialog == null) {
                initLocationPopupWindow();
            }
            // Reset for each prompt, so closing the dialog by touching outside it counts as a
            // refusal.
            locationAllowed = false;//默认false
            View popWindow = locationDialog.getContentView();
            TextView tip = (TextView) popWindow.findViewById(R.id.tip);
            Button refuseBtn = (Button) popWindow.findViewById(R.id.refuseBtn);
            Button agreeBtn = (Button) popWindow.findViewById(R.id.agreeBtn);
            locationDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    LogUtils.debug(TAG, "询问地理位置popupWindow onDismiss，locationAllowed：" + locationAllowed);
                    if (locationCallback != null) {
                        locationCallback.locationPermission(locationAllowed);
                    }
                }
            });

            tip.setText(origin + "需要获取您的地理位置");
            refuseBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    LogUtils.debug(TAG, "拒绝地理位置");
                    locationAllowed = false;
                    locationDialog.dismiss();
                }
            });

            agreeBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    LogUtils.debug(TAG, "允许地理位置");
                    // If requestPermissions reports the permission as held, or the platform is
                    // below API 23, the answer is yes at once. Otherwise the dialog stays open
                    // until onRequestPermissionsResult sets the outcome and dismisses it.
                    boolean locationAllowed = PermissionManager.requestPermissions(CommonWebViewActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
                    if (locationAllowed) {
                        CommonWebViewActivity.this.locationAllowed = true;
                        locationDialog.dismiss();
                    } else if (Build.VERSION.SDK_INT < 23) {
                        CommonWebViewActivity.this.locationAllowed = true;
                        locationDialog.dismiss();
                    }
                }
            });
            locationDialog.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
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
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String titleText) {
            // Cached per URL so onPageFinished can restore the right title after a load.
            title.setText(titleText);
            String url = view.getUrl();
            titles.put(url, titleText);
        }

        /**
         * The one-argument form defaults the accept type to any file.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "*/*");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // isAndroid5 is false here, so the result comes back as a single Uri under
            // FILECHOOSER_RESULTCODE.
            mUploadMessage = uploadMsg;
            showAlbumDialog(acceptType, null, false);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            // The capture hint is ignored.
            openFileChooser(uploadMsg, acceptType);
        }

        @TargetApi(21)
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true takes ownership of filePathCallback. It is answered later in
            // onActivityResult or by the dialog's cancel and failure paths.
            mUploadMessage = filePathCallback;
            showAlbumDialog(null, fileChooserParams, true);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.debug(TAG, "onProgressChanged:" + newProgress);
            progressBar.updateProgress(newProgress);
            // At 100 the bar hides even if onPageFinished has not run yet.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output goes to the debug log, and default handling still runs.
            LogUtils.debug(TAG, "consoleMessage--" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // An empty full-size frame serves as the video loading view.
            FrameLayout frameLayout = new FrameLayout(CommonWebViewActivity.this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }


    }

    /**
     * A non-empty name takes precedence over an icon: it shows as a text button, cut by
     * StringUtil.cutOut with a limit of 6. Failing that, a non-empty icon URL shows the image
     * button, and with neither both are hidden.
     */
    private void initQuickArea(final String iconUrl, final String nameValue, final String backFn) {
        if (!Validators.isEmpty(nameValue)) {
            rightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the page function named by backFn; for example, backFn onShare loads
                    // javascript:onShare();.
                    String javascript = "javascript:" + backFn + "();";
                    webView.loadUrl(javascript);
                }
            });
            // The other control's listener is cleared so only the visible control calls back into
            // the page.
            quickBtnArea.setOnClickListener(null);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    rightBtn.setText(StringUtil.cutOut(nameValue, 6, ""));
                    rightBtn.setVisibility(View.VISIBLE);
                    quickBtnArea.setVisibility(View.GONE);
                }
            });
        } else if (!Validators.isEmpty(iconUrl)) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    quickBtnArea.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.GONE);
                }
            });
            rightBtn.setOnClickListener(null);
            quickBtnArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String javascript = "javascript:" + backFn + "();";
                    webView.loadUrl(javascript);
                }
            });

            // The icon is downloaded on a background thread and set through quickBtn.post; a
            // failed download only logs and keeps the old background.
            ThreadUtils.schedule(new Runnable() {

                @Override
                public void run() {
                    try {
                        final Drawable drawable = Drawable.createFromStream(new URL(iconUrl).openStream(), "");
                        quickBtn.post(new Runnable() {

                            @Override
                            public void run() {
                                quickBtn.setBackgroundDrawable(drawable);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    quickBtnArea.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                }
            });
        }

    }

    private void initRightPopupWindow() {
        LinearLayout popWindow = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.share, null);
        LinearLayout belowLayout = (LinearLayout) popWindow.findViewById(R.id.other_option);
        Button cancel = (Button) popWindow.findViewById(R.id.cancel);
        // Each child of other_option is cast to TextView and routed to this activity's onClick,
        // which dispatches by view id.
        for (int i = 0; i < belowLayout.getChildCount(); i++) {
            TextView view = (TextView) belowLayout.getChildAt(i);
            view.setOnClickListener(this);
        }
        cancel.setOnClickListener(this);
        rightPopWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        rightPopWindow.setOutsideTouchable(true);
        rightPopWindow.setTouchable(true);
        // Dismissal by any route, including outside touches, hides the dim overlay.
        rightPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                foreGround.post(new Runnable() {
                    @Override
                    public void run() {
                        foreGround.setVisibility(View.GONE);
                    }
                });
            }
        });
        rightPopWindow.setBackgroundDrawable(new BitmapDrawable());
        rightPopWindow.setAnimationStyle(R.style.anim_popupwindow);
    }


    /**
     * Shows the panel at the bottom with the dim overlay; does nothing before initRightPopupWindow
     * has run.
     */
    public void showPopupWindow() {
        if (rightPopWindow != null) {
            rightPopWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            foreGround.post(new Runnable() {
                @Override
                public void run() {
                    foreGround.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Lets the geolocation dialog's dismiss listener answer the page with the final decision.
     */
    private interface LocationCallback {

        void locationPermission(boolean locationAllowed);
    }

    public static void showWebViewPageByUrl(Context context, String url) {
        // Defaults HTML5 support to on.
        showWebViewPageByUrl(context, url, true);
    }

    public static void showWebViewPageByUrl(Context context, String url, boolean isSupportHtml5) {
        // No extra bundle, with wide viewport and the options button on.
        showWebViewPageByUrl(context, url, null, isSupportHtml5, true, true);
    }

    public static void showWebViewPageByUrl(Context context, String url, Bundle bundle, boolean isSupportHtml5, boolean isUseWideViewPort, boolean isShowMoreBtn) {
        Intent intent = new Intent();
        intent.setClass(context, CommonWebViewActivity.class);
        // The bundle goes in first, so PARAM_URL and the other explicit extras override same-named
        // keys from it.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(CommonWebViewActivity.PARAM_URL, url);
        intent.putExtra(CommonWebViewActivity.PARAM_SUPPORT_HTML5, isSupportHtml5);
        intent.putExtra(CommonWebViewActivity.PARAM_USE_WIDE_VIEW_PORT, isUseWideViewPort);
        intent.putExtra(IS_SHOW_MORE, isShowMoreBtn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    public static void showWebViewPageByUrl(Context context, String url, Bundle bundle, boolean isSupportHtml5) {
        showWebViewPageByUrl(context, url, bundle, isSupportHtml5, true, true);
    }

    private void resetRightPopupWindow() {
        // The copy and open-in-browser entries always share one visibility, driven by needCopyBtn.
        if (rightPopWindow != null && rightPopWindow.getContentView() != null) {
            View popWindow = rightPopWindow.getContentView();
            TextView copy = (TextView) popWindow.findViewById(R.id.copy);
            TextView openBrowser = (TextView) popWindow.findViewById(R.id.open_browser);
            if (needCopyBtn) {
                copy.setVisibility(View.VISIBLE);
                openBrowser.setVisibility(View.VISIBLE);
            } else {
                copy.setVisibility(View.GONE);
                openBrowser.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化位置弹出(没有同意地理位置的权限)弹出框
     */
    private void initLocationPopupWindow() {
        LinearLayout popWindow = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.webview_location, null);
        // Created on the first geolocation prompt; the last constructor argument makes it
        // focusable so outside touches can dismiss it.
        locationDialog = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        locationDialog.setOutsideTouchable(true);
        locationDialog.setTouchable(true);
        locationDialog.setBackgroundDrawable(new BitmapDrawable());
        locationDialog.setAnimationStyle(R.style.anim_popupwindow);
    }

    /**
     * 打开相机或文件浏览
     */
    private void showAlbumDialog(String acceptType, final FileChooserParams fileChooserParams, final boolean isAndroid5) {
        // The first click entry takes a photo and the second picks a file, so names must stay in
        // the same order as clicks.
        String[] names = new String[]{getResources().getString(R.string.poput_pat),
                getResources().getString(R.string.poput_pic)};
        List<OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                // Without mounted external storage or without camera permission, the page is
                // answered with null right away so its request does not hang.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.displayTextShort(CommonWebViewActivity.this, "SD卡不存在");
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                } else {
                    boolean isOk = PermissionManager.checkPermission(CommonWebViewActivity.this, Manifest.permission.CAMERA);
                    if (!isOk) {
                        ToastUtils.displayTextShort(CommonWebViewActivity.this, "拍照错误，请确保拍照权限已被授予");
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                    } else {
                        File file = new File(Constants.IMAGE_PATH_TEMP);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // A unique name for each shot; cameraResult keeps it so onActivityResult
                        // can return this file when the camera sends no data.
                        String filePath = Constants.IMAGE_PATH_TEMP + UUIDUtils.createId() + ".jpg";
                        cameraResult = Uri.fromFile(new File(filePath));
                        // 调用相机
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraResult);
                        // The request code records which callback type mUploadMessage holds.
                        if (isAndroid5) {
                            startActivityForResult(intent, FILECHOOSER_NEW_RESULTCODE);
                        } else {
                            startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                        }
                    }
                }
            }
        });
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                if (isAndroid5) {
                    // fileChooserParams is set only on the onShowFileChooser path, which is the
                    // only one that passes isAndroid5 as true.
                    Intent intent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, FILECHOOSER_NEW_RESULTCODE);
                    } catch (ActivityNotFoundException e) {
                        // No app can pick files, so the page gets null and the user gets a toast.
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                        ToastUtils.displayTextShort(CommonWebViewActivity.this, "Cannot Open File Chooser");
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType(acceptType);
                    Intent chooser = Intent.createChooser(intent, "文件选择");
                    startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
                }
            }
        });
        // Canceling the dialog answers null, which releases the pending callback.
        OnPopupItemClick cancelListener = new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        };
        Dialog albumDialog = PopupWindowUtils.show(this, names, clicks, true, cancelListener, false);
        albumDialog.show();
    }

    @JavascriptInterface
    public void gotoSendExpressionActivity(String studentIdStr, String classIdStr) {
        Intent intent = new Intent();
        // Both ids must be present and parse as long. For example, 12 and 34 open
        // SendExpressionActivity with those values as extras, while an empty id or 12a only shows
        // a toast.
        if (Validators.isEmpty(studentIdStr) || Validators.isEmpty(classIdStr)) {
            CommonWebViewActivity.this.showToastShort("缺少参数");
        } else {
            try {
                long studentId = Long.parseLong(studentIdStr);
                long classId = Long.parseLong(classIdStr);
                intent.putExtra("classcircle_studentid", studentId);
                intent.putExtra("classcircle_classid", classId);
                intent.setClass(CommonWebViewActivity.this, SendExpressionActivity.class);
                startActivity(intent);
            } catch (NumberFormatException e) {
                CommonWebViewActivity.this.showToastShort("参数只能为数字");
            }
        }
    }

    /**
     * The bridge script's queue (WeikeJSBridge.fetchQueue) hands its calls here, as in the web tab.
     */
    @JavascriptInterface
    public void onReceiveValue(String params) {
        // A new JsInterface is created for each call, with this activity in both arguments.
        new JsInterface(this, this).onReceiveValue(params);
    }

    @Override
    public void onClick(View v) {
        // Handles the options popup entries; after any click, even an unknown id, the popup is
        // dismissed.
        switch (v.getId()) {
            case R.id.closeBtn:
                this.finish();
                break;
            case R.id.refresh:
                LogUtils.debug(TAG, "webView 刷新的地址:" + webView.getUrl());
                webView.reload();
                // After a reload, a new geolocation decision starts from refusal.
                locationAllowed = false;
                break;
            case R.id.copy:
                ClipboardUse(webView.getUrl());
                break;
            case R.id.open_browser:
                startSystemBrowser(webView.getUrl());
                break;
        }
        if (rightPopWindow.isShowing()) {
            rightPopWindow.dismiss();
        }
    }

    private void doJS(String js) {
        // On KitKat and later the script is evaluated without a result callback; older versions
        // run it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl("javascript:" + js);
        }
    }

}
