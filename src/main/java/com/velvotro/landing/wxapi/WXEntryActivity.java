/*
 * Receives the replies that the WeChat OpenSDK sends back after an authorization or share request.
 * For a successful authorization, it turns the returned code into a logged-in or bound account.
 * onCreate and onNewIntent pass the incoming intent to the SDK, which calls onResp. For an auth
 * reply, the code goes to getAccessToken. Its OkHttp callback calls getWXUserInfo, whose callback
 * picks login or bind from the stored "we_chat_login_type" preference. onCreate fills the shared
 * fields (app id, secret, region, website config) that the later steps read, so it must run before
 * any reply is handled.
 */
package com.velvotro.landing.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.BaseFragmentActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.LoginUserDaoAdapter;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.WebsiteConfig;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.model.LoginModel;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements IWXAPIEventHandler so that wxapi.handleIntent can hand the decoded request or reply
 * back to onReq or onResp on this instance.
 */
public class WXEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();
    /**
     * Created in onCreate from appId. onNewIntent reuses it, so it relies on onCreate having run
     * first.
     */
    private IWXAPI wxapi;
    /**
     * Both are read from preferences with an empty-string default and are later placed directly
     * into the access-token URL.
     */
    private String appId, secretId;
    private LoginModel loginModel;
    private LoginUserDaoAdapter loginUserDaoAdapter = DBManager
            .getLoginUserDaoAdapter();
    /**
     * The selected region falls back to AreaPackageConfig's default. It picks the WebsiteConfig
     * row and is stamped on the LoginUser built in login.
     */
    private String regionId;
    private WebsiteConfig mWebsiteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "WXEntryActivity onCreate");
        super.onCreate(savedInstanceState);
        // An empty layout is used as content, so the activity shows nothing and only hosts the SDK
        // callback.
        LinearLayout linearLayout = new LinearLayout(this);
        setContentView(linearLayout);
        LogUtils.debug(TAG, "WXEntryActivity onCreate");
        regionId = (String) getPreferenceModel()
                .getSystemProperties("landing.selectedRegion", AreaPackageConfig.getDefaultRegion(), Types.STRING);
        mWebsiteConfig = DBManager.getWebsiteConfigDaoAdapter()
                .getWebSiteConfig(regionId);
        appId = (String) getPreferenceModel()
                .getSystemProperties("wx_login_app_id", "", Types.STRING);
        secretId = (String) getPreferenceModel()
                .getSystemProperties("wx_login_secret_id", "", Types.STRING);
        // Needs appId from the line above; the API object is bound to whatever id was read, even
        // an empty one.
        wxapi = WXAPIFactory.createWXAPI(this, appId);
        try {
            // handleIntent returns false when the intent is not something the SDK handles, and the
            // activity then closes at once. An exception is only printed, and the activity stays
            // open.
            boolean result = wxapi.handleIntent(getIntent(), this);
            if (!result) {
                LogUtils.debug(TAG, "参数不合法，未被SDK处理，退出");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, "WXEntryActivity onNewIntent");
        // Replaces the stored intent so later getIntent calls see the newest callback rather than
        // the one that first started the activity.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
        finish();
    }

    /**
     * Requests coming from WeChat are ignored; only replies to this app's own requests are acted
     * on.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // type 1: auth (login), type 2: share
        if (resp.getType() == 1) {
            // Every branch calls finish. Only the non-OK branches show the failure toast.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.i(TAG, "onResp ERR_AUTH_DENIED");
                    ToastUtils.displayTextShort(this, "授权失败！");
                    LogUtils.debug(TAG, "授权失败");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.i(TAG, "onResp ERR_USER_CANCEL ");
                    ToastUtils.displayTextShort(this, "授权失败！");
                    LogUtils.debug(TAG, "用户点击取消并返回");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Log.i(TAG, "onResp OK");
                    // The cast assumes any type-1 reply is a SendAuth.Resp carrying the
                    // authorization code.
                    String code = ((SendAuth.Resp) resp).code;
                    Log.i(TAG, "onResp code received");
                    getAccessToken(code);
                    // getAccessToken only enqueues a request, so finish runs before the token
                    // reply arrives. The rest of the flow runs inside OkHttp callbacks.
                    finish();
                    break;
                default:
                    Log.i(TAG, "onResp default errCode " + resp.errCode);
                    ToastUtils.displayTextShort(this, "授权失败！");
                    LogUtils.debug(TAG, "微信登录失败");
                    finish();
                    break;
            }
        } else if (resp.getType() == 2) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.i(TAG, "onResp ERR_AUTH_DENIED");
                    ToastUtils.displayTextShort(this, "微信分享失败！");
                    LogUtils.debug(TAG, "授权失败");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.i(TAG, "onResp ERR_USER_CANCEL ");
                    ToastUtils.displayTextShort(this, "微信分享失败！");
                    LogUtils.debug(TAG, "用户点击取消并返回");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Log.i(TAG, "onResp OK");
                    // A share reply is normally not a SendAuth.Resp, so the instanceof guard
                    // yields null instead of throwing ClassCastException.
                    String code = resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : null;
                    Log.i(TAG, "onResp code = " + code);
                    finish();
                    break;
                default:
                    Log.i(TAG, "onResp default errCode " + resp.errCode);
                    ToastUtils.displayTextShort(this, "微信分享失败！");
                    LogUtils.debug(TAG, "微信分享失败");
                    finish();
                    break;
            }
        }
    }

    private void getAccessToken(String code) {
        // appId, secretId and code are concatenated as-is. With an empty appId, for example, the
        // query starts "appid=&secret=".
        String loginUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + appId
                + "&secret="
                + secretId
                + "&code="
                + code
                + "&grant_type=authorization_code";
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(loginUrl).get().build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns immediately. Both callbacks run later on an OkHttp worker thread, not
        // the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.debug(TAG, "微信获取AccessToken失败");
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // string() reads and closes the whole body, so it can only be read once per
                // response.
                String jsonStr = response.body().string();
                Log.d(TAG, "onResponse: access token response received");

                // an "errcode" field in the response means the request failed
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                // Success is decided only by the "errcode" value being empty. access_token and
                // openid are not checked before use.
                if (Validators.isEmpty(JsonEntityUtils.getNotNullString(
                        jsonObject, "errcode"))) {
                    String access_token = JsonEntityUtils.getNotNullString(
                            jsonObject, "access_token");
                    String openid = JsonEntityUtils.getNotNullString(jsonObject,
                            "openid");
                    // Chains the second request. Its result is handled in getWXUserInfo's own
                    // callback.
                    getWXUserInfo(access_token, openid);
                } else {
                    LogUtils.debug(TAG, "微信获取AccessToken失败");
                    ToastUtils.displayTextShort(WXEntryActivity.this, "微信授权失败");
                }
            }
        });
    }

    private void getWXUserInfo(String access_token, String openid) {
        String getUserInfo = "https://api.weixin.qq.com/sns/userinfo?access_token="
                + access_token + "&openid=" + openid;
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(getUserInfo).get().build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.debug(TAG, "微信登录用户信息获取失败");
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                String jsonStr = response.body().string();
                Log.d(TAG, "onResponse: " + jsonStr);
                JSONObject userInfo = JSON.parseObject(jsonStr);

                if (Validators.isEmpty(JsonEntityUtils.getNotNullString(
                        userInfo, "errcode"))) {
                    String nickname = JsonEntityUtils.getNotNullString(
                            userInfo, "nickname");
                    // fastjson's getIntValue returns 0 when "sex" is absent, so a missing field
                    // becomes 0 rather than an error.
                    int sex = userInfo.getIntValue("sex");
                    String headimgurl = JsonEntityUtils.getNotNullString(
                            userInfo, "headimgurl");
                    String unionid = JsonEntityUtils.getNotNullString(userInfo,
                            "unionid");
                    // 0: log in with WeChat, 1: bind WeChat to the current user
                    int authorType = getPreferenceModel().getInt("we_chat_login_type", 0);
                    // Any stored value other than 0 or 1 skips both paths, and the fetched user
                    // info is dropped.
                    if (authorType == 0) {
                        login(unionid, headimgurl, nickname, sex);
                    } else if (authorType == 1) {
                        bind(unionid);
                    }
                } else {
                    LogUtils.debug(TAG, "微信登录用户信息获取失败");
                    ToastUtils.displayTextShort(WXEntryActivity.this, "微信授权失败");
                }
            }
        });
    }

    private void login(String unionid, String headimgurl, String nickname,
                       int sex) {
        // A new LoginUser is filled from the WeChat profile. It is only persisted after the server
        // accepts the login.
        LoginUser loginUser = new LoginUser();
        loginUser.setUnionId(unionid);
        loginUser.setHeadUrl(headimgurl);
        loginUser.setNiceName(nickname);
        loginUser.setSex(sex);
        // Auto-login starts false and is switched to true only after a successful requestLogin, so
        // a failed attempt never leaves an auto-login record.
        loginUser.setAutoLogin(false);
        loginUser.setRegionId(regionId);
        loginUser.setLoginMode(2);
        loginModel = new LoginModel(this,
                2, mWebsiteConfig,
                loginUser, handler, true, null, false, false);

        // requestLogin is called directly from the OkHttp callback thread and its Results is used
        // at once. On failure, nothing further happens here.
        Results results = loginModel.requestLogin();
        if (results.isSuccess()) {
            loginUser.setAutoLogin(true);
            // The user is stored with auto-login enabled before MainActivity is started.
            loginUserDaoAdapter.addLoginUser(loginUser);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void bind(String unionid) {
        // BaseHttpTask reports its result through the two callbacks registered below, so they must
        // be set before execute is called.
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {

                // Updates the one shared logged-in user object, then hands that same object to the
                // last-login store and to both base activity classes so they agree on the bound
                // state.
                getLoginedUser().setBindWeChat(true);
                ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
                BaseActivity.setLoginedUser(getLoginedUser());
                BaseFragmentActivity.setLoginedUser(getLoginedUser());
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure, a toast appears only when the server sent a non-empty message;
                // otherwise the failure is silent and the activity is not finished here.
                if (!Validators.isEmpty(results.getMessage())) {
                    showToastShort(results.getMessage());
                }
            }
        });

        // Requires a current logged-in user with a website config, since the bind endpoint is
        // built from that user's MP URL.
        String url = getLoginedUser().getWebsiteConfig().getMpUrl()
                + "/login/bindWeixin.htm";
        Params params = new Params(url);

        HashMap<String, Object> paramValues = new HashMap<String, Object>();
        paramValues.put("unionId", unionid);
        // The first Params carries the URL and the second carries the form values. execute
        // receives them in that order.
        Params paramList = new Params(paramValues);
        task.execute(params, paramList);
    }
}
