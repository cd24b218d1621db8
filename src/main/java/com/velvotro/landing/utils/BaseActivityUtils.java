/*
 * Static helpers shared by the app's activities. They check the login state, restoring a cached
 * logged-in user into both base activity classes when needed. They route QR scan results three
 * ways: a broadcast for web-view scans, a class lookup for "/q/" links once a phone is bound, or a
 * web page, with a token derived by encrypting the user id appended for the weixinUrl host. Scan
 * handling flows dealQRScanResult, then addAction, then getClassInfo or getUserToken. The rest are
 * standalone intent, clipboard, header, string and network-time helpers.
 */
package com.velvotro.landing.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.activity.crateclass.JoinClassActivity;
import com.velvotro.landing.activity.fragment.BaseFragmentActivity;
import com.velvotro.landing.activity.mysetting.BindPhoneActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.common.AppConstants;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.ApplyTypeEnums;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class BaseActivityUtils {
    public static final String TAG = BaseActivityUtils.class.getSimpleName();

    private static final Handler handler = new Handler();

    /**
     * Returns true when the caller must treat the user as logged out and false when a logged-in
     * user is available. A null argument returns true without looking at the cache. A non-null
     * user that is not logged in falls back to the last cached user.
     */
    public static boolean checkLoginedUser(LoginedUser loginedUser){
        if(loginedUser == null){
            return true;
        }else if(loginedUser.isLogin()){
            return false;
        }else{
            LoginedUser tempLoginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
            if(tempLoginedUser == null){
                LogUtils.debug(TAG, "缓存loginedUser为空");
                return true;
            }else if(!tempLoginedUser.isLogin()){
                LogUtils.debug(TAG, "缓存loginedUser为非登录状态");
                return true;
            }else{
                LogUtils.debug(TAG, "缓存loginedUser为登录状态，恢复缓存数据到内存中");
                // Both base classes get the cached user so that activities and fragment activities
                // read the same restored login afterwards.
                BaseActivity.setLoginedUser(tempLoginedUser);
                BaseFragmentActivity.setLoginedUser(tempLoginedUser);
                return false;
            }
        }

    }

    public static void dealQRScanResult(final Context context, LoginedUser loginedUser, String scanValue, boolean isWebViewScan) {

        // The network check runs before anything is parsed, so nothing is broadcast or launched
        // while offline.
        if(!ContextUtils.isNetworkAvailable(context)) {
            ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
            return;
        }

        LogUtils.debug("scan_debug", "扫描结果：" + scanValue);

        // An empty scan value ends here silently, after being logged.
        if (!Validators.isEmpty(scanValue) ) {
            Uri uri = Uri.parse(scanValue);
            addAction(context, loginedUser, uri, isWebViewScan);
        }
    }

    /**
     * Web-view scans are only broadcast with the raw value under "scanValue", leaving the handling
     * to the receiver. Other scans read loginedUser, so on the "/q/" path it must not be null.
     */
    private static void addAction(Context context, LoginedUser loginedUser, Uri uri, boolean isWebViewScan) {
        Intent intent = new Intent();
        if (isWebViewScan) {
            intent.setAction(Constants.ACTION_WEBVIEW_SCAN_QRCODE);
            intent.putExtra("scanValue", uri.toString());
            context.sendBroadcast(intent);
        } else {
            if (uri.toString().contains("/q/")) {
                String phone = loginedUser.getPhone();

                // Without a bound phone the class lookup is not started at all. The user is sent
                // to BindPhoneActivity with from_type 1 instead.
                if(Validators.isEmpty(phone)) {
                    // 未绑定手机号时先去绑定
                    Intent bindIntent = new Intent(context, BindPhoneActivity.class);
                    bindIntent.putExtra("from_type", 1);
                    context.startActivity(bindIntent);
                }

                else {
                    //绑定班级操作
                    getClassInfo(context, uri.toString());
                }
            } else {
                // getUserToken tolerates a null user and gives an empty token, which makes the
                // check below open the plain URL.
                String token = getUserToken(loginedUser);

                // The login token goes only to the app's own web pages, on the weixinUrl host.
                if(Validators.isEmpty(token) || loginedUser.getWebsiteConfig() == null || !HttpUtils.isSameHost(uri.toString(), loginedUser.getWebsiteConfig().getWeixinUrl())) {
                    CommonWebViewActivity.showWebViewPageByUrl(context, uri.toString());
                } else {
                    String targetUrl = uri.toString();
                    if(!targetUrl.contains("?")) {
                        targetUrl = targetUrl + "?";
                    } else {
                        targetUrl = targetUrl + "&";
                    }

                    targetUrl = targetUrl + "token" + "=" + token;

                    CommonWebViewActivity.showWebViewPageByUrl(context, targetUrl);
                }

            }

        }
    }

    /**
     * Sends the scanned URL as an async request. The data callback turns the JSON into a Clazz
     * through JsonEntityUtils.getQRClazz, and the success callback casts results.getObject() back
     * to Clazz. It then opens JoinClassActivity with apply_type QRCODE.
     */
    private static void getClassInfo(final Context context, String qrUrl) {
        BaseHttpTask qrUrlTask = new BaseHttpTask(context, false, false, AreaPackageConfig.getAreaType());
        qrUrlTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                Clazz clazz = (Clazz) results.getObject();

                Intent intent = new Intent(context, JoinClassActivity.class);
                intent.putExtra("class_info", clazz);
                intent.putExtra("apply_type", ApplyTypeEnums.QRCODE.getValue());
                context.startActivity(intent);

            }
        });
        qrUrlTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // Failures with an empty message show nothing.
                if (!Validators.isEmpty(results.getMessage())) {
                    ToastUtils.displayTextShort(context, results.getMessage());
                }
            }
        });
        qrUrlTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getQRClazz(jsonObject);

            }
        });

        // The first Params carries the request URL and the second an empty map, so the request
        // adds no extra parameters.
        Params params1 = new Params(qrUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        Params params2 = new Params(paramsMap);
        qrUrlTask.execute(params1, params2);
    }

    /**
     * Returns an empty string when the user is null or its id text is empty. Otherwise it encrypts
     * the id text with SecurityUtils under a fixed key. Any exception is printed and the empty
     * string is returned, so callers must treat empty as no token.
     */
    public static String getUserToken(LoginedUser loginedUser) {
        String token = "";
        if(loginedUser == null || Validators.isEmpty(String.valueOf(loginedUser.getLdUserId()))) {
            return token;
        }

        try {
            token = SecurityUtils.encrypt(String.valueOf(loginedUser.getLdUserId()), "KEY_PLACEHOLDER_");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return token;
    }

    /**
     * classString must be a fully qualified class name. An unknown name prints the stack trace and
     * launches nothing. paramsString is stored under an empty-string extra key.
     */
    public static void gotoActivity(Context context, String classString, String paramsString) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(classString);
            Intent intent = new Intent(context, clazz);
            intent.putExtra("", paramsString);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins comma-separated names with slashes, so "a,b,c" gives "a/b/c". The substring drops the
     * one trailing slash added by the loop. Because split discards trailing empty pieces, "a,"
     * gives "a". Null or empty input returns "".
     */
    public static String splitClassName(String classNames) {
        String result = "";
        if(Validators.isEmpty(classNames)) {
            return result;
        }

        StringBuilder classNameStr = new StringBuilder();
        String[] classNameRepeats = classNames.split(",");

        for(String className : classNameRepeats) {
            classNameStr.append(className).append("/");
        }

        result = classNameStr.substring(0, classNameStr.length() -1);

        return result;
    }

    public static void installApk(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }

        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);

        Uri uri = Uri.fromFile(file);
        i.setDataAndType(uri, "application/vnd.android.package-archive");

        context.startActivity(i);
    }

    public static void ClipboardUse(String url, Context context){
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(url);

    }

    /**
     * Always sends the app version as "ldver" and the area type as "app". "userId" is added only
     * when a user is passed.
     */
    public static Map<String, String> getWebViewHeader(LoginedUser loginedUser) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("ldver", AppConstants.appVersion);
        header.put("app", AreaPackageConfig.getAreaType());
        if(loginedUser != null) {
            header.put("userId", String.valueOf(loginedUser.getLdUserId()));
        }

        return  header;
    }

    /**
     * 获取网络时间
     */
    private static long getNetTime(Context context) {
        // Returns the server's Date header in milliseconds since the epoch. It returns 0 when
        // offline, on any exception, or when URLConnection.getDate finds no Date header. The
        // connection runs on the calling thread.
        if(ContextUtils.isNetworkAvailable(context)) {
            try {
                URL url = new URL("http://net-time.example");
                URLConnection conn = url.openConnection();
                conn.connect();
                return conn.getDate();
            } catch (Exception e) {
                e.printStackTrace();

                return 0;
            }
        } else {
            return 0;
        }
    }
}
