/*
 * Login screen that lets the user pick a region, then sign in through the WeChat open SDK, through
 * a mock login endpoint, or on a separate phone-login screen. The selected region's WebsiteConfig
 * supplies the base URL for every request made here. Its id is persisted under
 * landing.selectedRegion so that later launches and the mock login reuse it. A hidden gesture of
 * three multi-finger presses on the logo toggles a debug flag that shows or hides the region
 * picker. showLoginingCover and hideLoginingCover bracket each login attempt, disabling the button
 * while it runs.
 */
package com.velvotro.landing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.activity.phonelogin.PhoneLoginActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.LoginUserDaoAdapter;
import com.velvotro.landing.db.WebsiteConfigDaoAdapter;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.WebsiteConfig;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.model.LoginModel;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ProgressDialogUtils;
import com.velvotro.landing.utils.ThreadUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.RelativeLayout2;
import com.velvotro.landing.view.TouchLLayout;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.List;

public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Maximum gap in milliseconds between two multi-finger presses for them to count toward the
     * same three-press sequence in touchEvent.
     */
    public static final long CLICK_DELAY_TIME = 2000;

    public static final String SYSTEM_AUTO_LOGIN = "system_auto_login";

    /**
     * 点击计数
     */
    private int count = 0;

    /**
     * 最后一次点击时间
     */
    private long lastClickTime = 0;

    /**
     * Holds the isReginFirst and isDebugOpen flags; initWidgets assigns it before initFirstRegin
     * and touchEvent read from it.
     */
    private PreferenceModel preferenceModel;

    @InjectView(R.id.loginLayout)
    private RelativeLayout2 loginLayout;

    @InjectView(R.id.logoBtn)
    private Button logoBtn;

    @InjectView(R.id.regionLayout)
    private LinearLayout regionLayout;

    /**
     * Region currently selected in the spinner; its mpUrl is the base of every request URL, so it
     * must be set before requestConfig, requestWxConfig or requestMock runs.
     */
    private WebsiteConfig websiteConfig;

    @InjectView(R.id.btnLogin)
    private Button btnLogin;

    @InjectView(R.id.phoneLogin)
    private Button phoneLogin;

    @InjectView(R.id.logoLayout)
    private TouchLLayout logoLayout;

    @InjectView(R.id.spinnerArea)
    private Spinner spinnerArea;

    @InjectView(R.id.user_agreement)
    private TextView userAgreement;

    /**
     * Created for each mock login from the fetched user and the selected region config; its
     * requestLogin runs off the UI thread.
     */
    private LoginModel loginModel;

    private WebsiteConfigDaoAdapter websiteConfigDaoAdapter = DBManager.getWebsiteConfigDaoAdapter();

    private LoginUserDaoAdapter loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();

    /**
     * Created either from cached credentials in the login click handler or from freshly fetched
     * ones in requestWxConfig; wxLogin needs it to be set first.
     */
    private IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate");

        setContentView(R.layout.activity_login);
        initWidgets();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, "onNewIntent");
    }

    private void initWidgets() {
        // Background and logo resources are chosen by AreaPackageConfig rather than fixed in the
        // layout.
        loginLayout.setBackgroundResource(AreaPackageConfig.getLoginBackground(this));
        logoBtn.setBackgroundResource(AreaPackageConfig.getLoginLogo(this));

        // Must be assigned before initFirstRegin, which reads its flags from it.
        preferenceModel = PreferenceModel.instance(AppApplication.getContext());

        initFirstRegin();

        loginLayout.setOnKeyBoardStateChangListener(new RelativeLayout2.OnKeyBoardStateChangListener() {

            @Override
            public void onKeyBoardStateChanged(boolean isShow) {

            }

        });

        // Returning true consumes every touch on the logo area, so the later events of the same
        // gesture, including ACTION_POINTER_DOWN for extra fingers, keep reaching touchEvent.
        logoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchEvent(event);
                return true;
            }
        });

        // The spinner lists all stored region configs; the selection listener captures the same
        // list to map a position back to its config.
        final List<WebsiteConfig> websiteConfigList = websiteConfigDaoAdapter.getAllWebsiteConfigs();

        ArrayAdapter<WebsiteConfig> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, R.id.text, websiteConfigList);

        spinnerArea.setAdapter(adapter);

        // Preselects the saved region, and index stays 0 when no entry matches. For example, a
        // saved id equal to the third entry's regionId selects position 2.
        String selectedRegion = (String) getPreferenceModel().getSystemProperties("landing.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);
        int index = 0;
        for (int i = 0; i < websiteConfigList.size(); i++) {
            WebsiteConfig websiteConfig = websiteConfigList.get(i);
            if (selectedRegion.equals(websiteConfig.getRegionId())) {
                index = i;
                break;
            }
        }

        spinnerArea.setSelection(index);
        spinnerArea.setPrompt("选择地区");
        // Each selection saves the region id and fetches the system config again from the new
        // region's server.
        spinnerArea.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                websiteConfig = websiteConfigList.get(position);
                String regionId = websiteConfig.getRegionId();
                spinnerAreaAction(regionId);
                requestConfig();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 请求地区参数,手动触发
        websiteConfig = (WebsiteConfig) spinnerArea.getSelectedItem();
        requestConfig();

        btnLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The cover is shown before branching, and each branch below ends in a
                // hideLoginingCover call on both success and failure.
                showLoginingCover();

                // Mock mode skips the SDK and fetches a test user from the region server instead.
                if (AreaPackageConfig.mockWeChatLogin()) {
                    requestMock();
                } else {
                    String appId = (String) getPreferenceModel().getSystemProperties("wx_login_app_id", "",
                            Types.STRING);
                    String secretId = (String) getPreferenceModel().getSystemProperties("wx_login_secret_id", "",
                            Types.STRING);

                    LogUtils.debug(TAG, "appId:" + appId);

                    // The network is skipped only when both cached values are present; if either
                    // is empty, requestWxConfig fetches them, caches both and then calls wxLogin
                    // itself.
                    if (Validators.isEmpty(appId) || Validators.isEmpty(secretId)) {
                        requestWxConfig();
                    } else {
                        wxapi = WXAPIFactory.createWXAPI(LoginActivity.this, appId, true);
                        wxapi.registerApp(appId);
                        wxLogin();
                    }
                }
            }
        });

        phoneLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, PhoneLoginActivity.class);
                startActivity(intent);
            }
        });

        // Html.fromHtml renders the two font spans in different colours within one label.
        String userAgreementText = "<font color='#def2ff'>同意</font><font color='#FFFFFF'><![CDATA[《用户服务协议》]]></font>";
        userAgreement.setText(Html.fromHtml(userAgreementText));
        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebViewActivity.showWebViewPageByUrl(LoginActivity.this, AreaPackageConfig.getProtocolUrl(), null, true,
                        false, false);
            }
        });

    }

    /**
     * 地区选择
     */
    private void spinnerAreaAction(String regionId) {
        // Persisting here lets initWidgets, initRegin and the mock login read back the same region
        // on later calls and launches.
        getPreferenceModel().saveSystemProperties("landing.selectedRegion", regionId, Types.STRING);
    }

    /**
     * 触屏事件处理: 多指按下连续三次切换调试模式(地区选择)
     */
    private void touchEvent(MotionEvent event) {

        // The masked action separates ACTION_POINTER_DOWN, which fires only when a second or later
        // finger touches, from the first finger's ACTION_DOWN.
        int action = event.getActionMasked(); // 获取事件类型
        int p = event.getPointerCount(); // 获取手指数

        // Only extra-finger presses count. Example: presses at 0, 1500 and 3000 ms each fall
        // within 2000 ms of the previous one, so count reaches 3 and the debug flag flips; a gap
        // of 2500 ms instead restarts the count at 1.
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            long length = System.currentTimeMillis();
            // On the first press the timestamp is seeded, so the gap is 0 and that press counts as
            // 1.
            if (lastClickTime == 0) {
                lastClickTime = length;

            }
            if ((length - lastClickTime) <= CLICK_DELAY_TIME) {
                // 成功
                lastClickTime = length;
                count++;
                LogUtils.debug(TAG, "手指数：" + p);
                LogUtils.debug(TAG, "点击次数：" + count);
                // The flag flips both in the preference and in ApplicationConfigHelper. Resetting
                // lastClickTime and count afterwards means a new three-press sequence is needed to
                // flip it back.
                if (count >= 3) {
                    boolean isDebugOpen = preferenceModel.getBoolean("isDebugOpen", false);
                    if (isDebugOpen) {
                        regionLayout.setVisibility(View.GONE);
                    } else {
                        regionLayout.setVisibility(View.VISIBLE);
                        // Syncs the spinner with the saved region each time the picker becomes
                        // visible.
                        initRegin();
                    }
                    preferenceModel.putBoolean("isDebugOpen", !isDebugOpen);

                    ApplicationConfigHelper.setProperties(!isDebugOpen);

                    lastClickTime = 0;
                    count = 0;
                }
            } else {
                // 失败
                lastClickTime = length;
                count = 1;
                LogUtils.debug(TAG, "手指数：" + p);
                LogUtils.debug(TAG, "点击次数：" + count);
            }
        }
    }

    /**
     * On the very first launch the picker stays hidden and the first-launch flag is cleared; on
     * later launches it is shown only while isDebugOpen is true.
     */
    private void initFirstRegin() {
        boolean isFirst = preferenceModel.getBoolean("isReginFirst", true);
        if (isFirst) {
            regionLayout.setVisibility(View.GONE);
            preferenceModel.putBoolean("isReginFirst", false);
        } else {
            boolean isDebugOpen = preferenceModel.getBoolean("isDebugOpen", false);
            if (isDebugOpen) {
                regionLayout.setVisibility(View.VISIBLE);
                initRegin();
            } else {
                regionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 请求模拟用户登录
     */
    private void requestMock() {
        // Fetches a test user from the region server, builds a LoginUser from its fields and logs
        // in through LoginModel without the SDK.
        BaseHttpTask loginTask = new BaseHttpTask(this, false);
        loginTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The data callback below passes the raw JSON through, so results.getObject()
                // holds the whole response object.
                JSONObject jsonObject = (JSONObject) results.getObject();

                String unionId = jsonObject.getString("unionid");
                String headUrl = jsonObject.getString("headimgurl");
                String nickName = jsonObject.getString("nickname");
                int sex = jsonObject.getIntValue("sex");

                String regionId = (String) getPreferenceModel().getSystemProperties("landing.selectedRegion",
                        AreaPackageConfig.getDefaultRegion(), Types.STRING);

                final LoginUser loginUser = new LoginUser();
                loginUser.setUnionId(unionId);
                loginUser.setHeadUrl(headUrl);
                loginUser.setNiceName(nickName);
                loginUser.setSex(sex);
                // autoLogin starts false and is set true only in the success branch, just before
                // the user is stored; a failed attempt stores nothing.
                loginUser.setAutoLogin(false);
                loginUser.setRegionId(regionId);
                loginUser.setLoginMode(2);

                loginModel = new LoginModel(LoginActivity.this, 2, websiteConfig, loginUser, handler, true,
                        null, false, false);

                // requestLogin runs on a worker thread, which is why hideLoginingCover posts the
                // button re-enable to the handler.
                ThreadUtils.schedule(new Runnable() {
                    @Override
                    public void run() {
                        Results results = loginModel.requestLogin();
                        boolean loginSuccess = results.isSuccess();
                        if (loginSuccess) {
                            hideLoginingCover();

                            loginUser.setAutoLogin(true);
                            loginUserDaoAdapter.addLoginUser(loginUser);

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            hideLoginingCover();
                        }
                    }
                });
            }
        });

        loginTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                LogUtils.debug(TAG, "获取模拟微信数据失败");
                hideLoginingCover();
                ToastUtils.displayTextShort(LoginActivity.this, "获取模拟微信数据失败");
            }
        });

        loginTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return jsonObject;
            }
        });

        // The endpoint path is appended to the selected region's mpUrl.
        String httpUrl = websiteConfig.getMpUrl() + "/weixin/login.htm";
        Params params = new Params(httpUrl);
        loginTask.execute(params);
    }

    /**
     * 获取微信公众号配置
     */
    public void requestWxConfig() {
        // Fetches the app id and secret, which the server returns as code/value pairs in
        // configList.
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, false, false);

        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The cover is hidden up front. If either value is still missing after the scan,
                // the method ends with the button re-enabled and no toast.
                hideLoginingCover();
                JSONObject jsonObject = (JSONObject) results.getObject();

                LogUtils.debug(TAG, "requestWxConfig");

                String appId = null;
                String appSecret = null;

                // A later entry with the same code overwrites an earlier one, and entries with
                // other codes are ignored.
                JSONArray jsonArray = jsonObject.getJSONArray("configList");
                if (!Validators.isEmpty(jsonArray) && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        if (json != null) {
                            String code = JsonEntityUtils.getNotNullString(json, "code");
                            if (code.equals("appId")) {
                                appId = JsonEntityUtils.getNotNullString(json, "value");
                            } else if (code.equals("appSecret")) {
                                appSecret = JsonEntityUtils.getNotNullString(json, "value");
                            }
                        }
                    }
                }

                if (!Validators.isEmpty(appId) && !Validators.isEmpty(appSecret)) {
                    wxapi = WXAPIFactory.createWXAPI(LoginActivity.this, appId);
                    wxapi.registerApp(appId);

                    // Caching both values lets the next tap create the API directly instead of
                    // repeating this request.
                    getPreferenceModel().saveSystemProperties("wx_login_app_id", appId, Types.STRING);
                    getPreferenceModel().saveSystemProperties("wx_login_secret_id", appSecret, Types.STRING);
                    wxLogin();
                }
            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                LogUtils.debug(TAG, "请求微信重要参数失败");
                hideLoginingCover();
                ToastUtils.displayTextShort(LoginActivity.this, "请求微信参数失败");
            }
        });

        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject json) throws JSONException {
                return json;
            }
        });

        String httpUrl = websiteConfig.getMpUrl() + "/login/getWeiXinConfig.htm";
        Params params = new Params(httpUrl);
        baseHttpTask.execute(params);
    }

    /**
     * Fetches shared system settings for the selected region; it runs at start-up and after every
     * spinner selection.
     */
    public void requestConfig() {
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, false, false);

        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {

                JSONObject jsonObject = (JSONObject) results.getObject();

                LogUtils.debug(TAG, "requestConfig:" + jsonObject.toJSONString());

                String fileUrl = jsonObject.getString("fileUrl");
                // A blank fileUrl leaves any stored static_domain unchanged. A failed request is
                // only logged, so login is not blocked.
                if(!Validators.isEmpty(fileUrl)) {
                    getPreferenceModel().saveSystemProperties("static_domain", fileUrl, Types.STRING);
                }
            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                LogUtils.debug(TAG, "请求通用参数失败");
            }
        });

        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject json) throws JSONException {
                return json;
            }
        });

        String httpUrl = websiteConfig.getMpUrl() + "/sys/getSysConfig.htm";
        Params params = new Params(httpUrl);
        baseHttpTask.execute(params);
    }

    /**
     * Hides the cover before handing off to the SDK. Without the app installed, only a toast is
     * shown; otherwise 0 is stored under we_chat_login_type and a userinfo auth request is sent.
     */
    private void wxLogin() {
        hideLoginingCover();

        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.displayTextShort(LoginActivity.this, "未安装微信");
        } else {
            getPreferenceModel().putInt("we_chat_login_type", 0);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_login_demo";
            wxapi.sendReq(req);
        }
    }

    /**
     * 初始化地区选择
     */
    private void initRegin() {
        // Same lookup as in initWidgets: selects the saved region, falling back to index 0 when
        // none matches.
        final List<WebsiteConfig> websiteConfigList = websiteConfigDaoAdapter.getAllWebsiteConfigs();

        String selectedRegion = (String) getPreferenceModel().getSystemProperties("landing.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);
        int index = 0;
        for (int i = 0; i < websiteConfigList.size(); i++) {
            WebsiteConfig websiteConfig = websiteConfigList.get(i);
            if (selectedRegion.equals(websiteConfig.getRegionId())) {
                index = i;
                break;
            }
        }
        spinnerArea.setSelection(index);
    }

    /**
     * Button state changes are posted to handler so they run on its thread, since
     * hideLoginingCover is also called from the worker thread after mock login.
     */
    private void showLoginingCover() {
        LogUtils.debug(TAG, "登录中");

        handler.post(new Runnable() {
            @Override
            public void run() {
                btnLogin.setEnabled(false);
            }
        });
        ProgressDialogUtils.instance(LoginActivity.this).show("登录中...");
    }

    private void hideLoginingCover() {
        ProgressDialogUtils.instance(LoginActivity.this).dismiss(LoginActivity.this);

        handler.post(new Runnable() {
            @Override
            public void run() {
                btnLogin.setEnabled(true);
            }
        });
    }

    @Override
    protected void onBackPress() {
        LogUtils.debug(TAG, "onBackPress");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume");
        // Clears all notifications each time the screen comes back to the foreground.
        cancelAllNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.debug(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.debug(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "onDestroy");
    }
}
