/*
 * Tests CommonWebViewActivity through the system WebView behind its X5 view, using Robolectric
 * shadows. The first test checks the app header and user-agent suffix and confirms over HTTP that
 * the page calls the bridge. It then plays the bridge handshake by hand: onPageFinished injects
 * the script, the queue URL triggers fetchQueue, and the queue JSON handed to androidInterface
 * starts CaptureActivity. The scan result returns as a doAfterScan call with its quote escaped.
 * The second test covers the more-menu popup, URL routing by scheme and host, and the file
 * chooser's camera and album paths.
 */
package com.velvotro.landing.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.common.CommonWebViewActivity;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import zbar.lib.CaptureActivity;

/** Web screen: app headers and UA, the bridge script and its scan call, the more-menu, links to other hosts, file chooser, other schemes. */
public class WebScreenTest extends LandingTest {

    /**
     * Needs the test server's static protocol page, because the page is fetched over the network
     * as well as loaded into the view.
     */
    @Test
    public void agreementButtonScansThroughBridgeAndPageGetsText() throws Exception {
        String url = base + "/static/protocol/index.html";
        CommonWebViewActivity web = open(url);
        WebView view = systemView(web);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(url, shadow.getLastLoadedUrl());
        // The headers are those passed with the last loadUrl call, so the page must have been
        // loaded with the app header.
        assertEquals("landing", shadow.getLastAdditionalHttpHeaders().get("app"));
        assertTrue(view.getSettings().getUserAgentString().endsWith("_landing"));
        // The \A delimiter makes the Scanner return the whole stream as a single token, which is
        // the full page text.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("WeikeJSBridge.call('startQrcodeScan')"));

        // The shadow WebView loads nothing, so page-finished is signalled by hand; the script it
        // injects contains fetchQueue.
        shadow.getWebViewClient().onPageFinished(view, url);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("fetchQueue"));
        // The button queues its call and knocks on the queue URL; the app fetches the queue into the bridge.
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "weikescheme://__WEIKEJB_QUEUE_MESSAGE__");
        assertEquals("WeikeJSBridge.fetchQueue();", shadow.getLastEvaluatedJavascript());
        ((CommonWebViewActivity) shadow.getJavascriptInterface("androidInterface")).onReceiveValue("[{\"actionType\":\"startQrcodeScan\"}]");
        ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The extra tells the capture screen it was opened from a web page.
        assertTrue(scan.intent.getBooleanExtra(CaptureActivity.IS_FROM_WEBVIEW, false));

        shadowOf(web).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.RESULT_QR_URL, "http://x/it's"));
        // The apostrophe is escaped with a backslash inside the single-quoted JavaScript string,
        // so it's becomes it\'s. The Java literal doubles that backslash.
        await(() -> ("javascript:doAfterScan('http://x/it\\'s');").equals(shadow.getLastLoadedUrl()));
    }

    @Test
    public void moreMenuFileChooserAndOtherSchemes() throws Exception {
        // The query carries hideRightButton and showMoreButton; the test relies on the more layout
        // being clickable with these values.
        String url = base + "/static/protocol/index.html?hideRightButton=0&showMoreButton=1";
        CommonWebViewActivity web = open(url);
        WebView view = systemView(web);
        ShadowWebView shadow = shadowOf(view);
        click(web, R.id.moreSelectLayout);
        // The menu is the latest popup window the application has shown. Its view is kept and
        // reused for the close button at the end.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        menu.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy places the full URL on the clipboard, query string included.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu.findViewById(R.id.open_browser).performClick();
        assertEquals(Uri.parse(url), nextStarted().getData());

        // A non-HTTP scheme is handed off as an ACTION_VIEW intent instead of being loaded in the
        // view.
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1");
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        // A link on the page's host loads here; one to another host opens in the browser.
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, base + "/static/next.html");
        assertEquals(base + "/static/next.html", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://x/page");
        assertEquals(Uri.parse("http://x/page"), nextStarted().getData());

        // File chooser: the camera's picture, then one from the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Leaves the camera the file URI, instead of a media-store scan there is no provider for here.
        web.getApplicationInfo().targetSdkVersion = 30;
        // A one-element array holder, so the lambda can store the chosen URIs while the variable
        // it captures stays final.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        shadow.getWebChromeClient().onShowFileChooser(view, callback, new Params());
        // The chooser dialog is searched by text for the camera option's string.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), web.getString(R.string.poput_pat));
        ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        // A camera result carries no data. The chosen URI must be the EXTRA_OUTPUT URI the camera
        // intent was given.
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), chosen[0][0]);
        shadow.getWebChromeClient().onShowFileChooser(view, callback, new Params());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), web.getString(R.string.poput_pic));
        ShadowActivity.IntentForResult album = shadowOf(web).getNextStartedActivityForResult();
        Uri picked = Uri.parse("file:///sdcard/a.jpg");
        // An album result carries the picked URI as its data, and that URI is passed to the
        // callback as the only entry.
        shadowOf(web).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen[0][0]);

        // Closes the page from the menu kept earlier, which finishes the activity.
        menu.findViewById(R.id.closeBtn).performClick();
        assertTrue(web.isFinishing());
    }

    /**
     * Builds the screen through Robolectric's full setup lifecycle, with the URL in the extra the
     * activity reads.
     */
    static CommonWebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class);
        intent.putExtra(CommonWebViewActivity.PARAM_URL, url);
        return Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
    }

    /** The system WebView the X5 view falls back to without its core. */
    static WebView systemView(Activity activity) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webView)).getView();
    }

    /**
     * Depth-first search that clicks the first TextView whose text equals the given text. It
     * returns that view's performClick result; a false result lets the search go on to later
     * siblings.
     */
    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        // The instanceof check sits in the loop condition, so a leaf view runs the loop zero times
        // and returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A minimal chooser request for a single image. Every abstract member of the framework's
     * FileChooserParams gets a fixed value.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }
}
