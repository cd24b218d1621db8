/*
 * Hosts a WebViewLayout in its common-activity mode and passes the activity lifecycle on to it;
 * showWebViewPageByUrl starts it with the URL as an extra. Back, from the bar button or the system
 * key, goes to webViewLayout.onBackPress, and the layout calls back onActivityBackPress. That
 * method steps back in the page history and closes the activity only when no history is left. The
 * page title fills the bar, geolocation requests are refused, and file chooser requests are
 * answered with null.
 */
package com.selmelia.jyt.tool.activity.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.activity.base.BaseActivity;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.view.webview.WebViewLayout;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Shows a web page (extra "param.url") with a title bar: back goes back in the page, close
 * leaves; the title follows the page's title.
 */
public class CommonWebViewActivity extends BaseActivity implements WebViewLayout.WebViewCallback {

    public static final String PARAM_URL = "param.url";

    RelativeLayout rootLayout;
    RelativeLayout frameHead;
    ImageButton returnBtn;
    ImageButton closeBtn;
    TextView title;
    RelativeLayout moreSelectLayout;
    ImageView moreImage;
    FrameLayout quickBtnArea;
    ImageView quickBtn;
    TextView rightBtn;
    WebViewLayout webViewLayout;
    View foreGround;

    public static void showWebViewPageByUrl(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(PARAM_URL, url);
        // Starting an activity from a context that isn't an Activity, such as the Application,
        // needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyt_ac_common_webview);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                webViewLayout.onBackPress();
            }
        });
        closeBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        // The callback is set before initWebView and startWebView, so events from the first load
        // already reach this activity.
        webViewLayout.setWebViewCallback(this);
        webViewLayout.initWebView(WebViewLayout.COMMON_ACTIVITY, getIntent());
        rightBtn.setVisibility(webViewLayout.isHideRightBtn() ? View.GONE : View.VISIBLE);
        webViewLayout.startWebView();
    }

    @Override
    public void onBackPressed() {
        webViewLayout.onBackPress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webViewLayout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webViewLayout.onPause();
    }

    @Override
    protected void onDestroy() {
        // The layout is torn down before super.onDestroy runs.
        webViewLayout.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityBackPress() {
        WebView webView = webViewLayout.getWebView();
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String pageTitle) {
        title.setText(pageTitle);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback permissionsCallback) {
        // Denies the location request without retaining the decision, so every later request is
        // refused the same way.
        permissionsCallback.invoke(origin, false, false);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
        // A null answer ends the chooser request with no file chosen.
        filePathCallback.onReceiveValue(null);
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Likewise, the newer chooser request is answered with no files.
        filePathCallback.onReceiveValue(null);
    }

    /**
     * Page start, page finish and URL override notices need no action in this activity.
     */
    @Override
    public void onPageStarted() {
    }

    @Override
    public void onPageFinished() {
    }

    @Override
    public void shouldOverrideUrlLoading() {
    }
}
