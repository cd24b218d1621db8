/*
 * Shows the logged-in user's profile page: avatar, nickname, a dismissible rename tip, WeChat
 * binding status, and entries to the user-info and settings screens. onCreateView injects the
 * fields and wires the click handlers, and initWidgits fills the avatar, nickname and tip.
 * onResume refreshes the binding status, which also decides whether a tap on the binding area
 * starts anything. Binding shows a wait dialog, then either uses an app id and secret cached in
 * preferences or first fetches and caches them through requestWxConfig, and finally sends a WeChat
 * authorization request from wxLogin. The activity can ask for the profile widgets to be redrawn
 * through callByActivity.
 */
package com.velvotro.landing.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.SettingActivity;
import com.velvotro.landing.activity.mysetting.UserInfoActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.CommandEnum;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ProgressDialogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.imageview.CircleBorderImageView;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

/**
 * 我的（首页）
 */
public class FragmentMe extends BaseFragment {

    private static final String TAG = FragmentMe.class.getSimpleName();
    /**
     * Request code (41) used when the avatar-and-name area opens UserInfoActivity.
     */
    public static final int REQUEST_USER_INFO = 41;

    @InjectView(R.id.my_title)//我的
    private TextView myTitle;

    @InjectView(R.id.changeNameLayout)//可修改昵称的提示
    private RelativeLayout changeNameLayout;
    @InjectView(R.id.changeNameIv)//可修改昵称小手
    private ImageView changeNameIv;
    @InjectView(R.id.icon_and_name_area)//头像和昵称区域
    private LinearLayout iconAndName;
    @InjectView(R.id.user_icon)//头像
    private CircleBorderImageView userIcon;
    @InjectView(R.id.user_nickname)//昵称
    private TextView userName;

    @InjectView(R.id.bindWeChatArea)//绑定微信区域
    private RelativeLayout bindWeChatArea;
    @InjectView(R.id.bindStatusTv)//绑定微信状态
    private TextView bindStatusTv;
    @InjectView(R.id.bindWeChatArrow)
    private ImageView bindWeChatArrow;
    @InjectView(R.id.settingArea)//设置区域
    private RelativeLayout settingArea;

    /**
     * Copy of the logged-in user's binding state, refreshed in onResume; while true, taps on the
     * binding area start nothing.
     */
    private boolean bindWeChat = false;

    //微信登录
    private IWXAPI wxapi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated and injected on every call, and initView then attaches all
        // listeners to it again.
        View view = inflater.inflate(R.layout.frame_me, container, false);
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    /**
     * 初始化布局
     */
    private void initView() {
        initWidgits();

        // Shared by the tip layout and its hand icon: either tap hides the tip and stores false
        // under show_change_name_tip, so showTip keeps it hidden on later loads.
        View.OnClickListener clickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                changeNameLayout.setVisibility(View.GONE);
                getNoticeDB().setBooleanValue("show_change_name_tip", false);
            }
        };

        changeNameLayout.setOnClickListener(clickListener);
        changeNameIv.setOnClickListener(clickListener);

        settingArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(getContext(), SettingActivity.class);
                // Settings is opened for a result with request code 110.
                getContext().startActivityForResult(intent, 110);
            }
        });

        iconAndName.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                getContext().startActivityForResult(intent, REQUEST_USER_INFO);
            }
        });

        bindWeChatArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Only an unbound user starts the flow; a bound user's tap does nothing.
                if (!bindWeChat) {
                    showLoginingCover();//弹出请稍后弹框
                    // Both values default to empty. If either is missing, the config is fetched
                    // from the server, which caches it and then logs in; otherwise the cached app
                    // id is used at once.
                    String appId = (String) getPreferenceModel().getSystemProperties("wx_login_app_id", "", Types.STRING);
                    String secretId = (String) getPreferenceModel().getSystemProperties("wx_login_secret_id", "", Types.STRING);
                    if (Validators.isEmpty(appId) || Validators.isEmpty(secretId)) {
                        requestWxConfig();
                    } else {
                        // The API object must be created and registered before wxLogin runs,
                        // because wxLogin calls isWXAppInstalled and sendReq on it.
                        wxapi = WXAPIFactory.createWXAPI(getContext(), appId);
                        wxapi.registerApp(appId);
                        wxLogin();
                    }
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initWidgits() {

        myTitle.setText("我的");

        //获取用户头像
        String iconUrl = getLoginedUser().getHeadIcon();

        // An empty URL shows the default avatar directly; otherwise Glide loads the URL with that
        // same image as placeholder and error fallback, and the result is set through a
        // SimpleTarget.
        if (Validators.isEmpty(iconUrl)) {
            userIcon.setImageResource(R.drawable.img_list_user_150_default);//默认头像
        } else {
            Glide.with(getContext()).load(iconUrl).placeholder(R.drawable.img_list_user_150_default).
                            error(R.drawable.img_list_user_150_default).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    userIcon.setImageDrawable(glideDrawable);
                }
            });
        }

        //设置用户昵称
        String realName = getLoginedUser().getNickName();
        // An empty nickname leaves the view's visibility and text as they were.
        if (!Validators.isEmpty(realName)) {
            userName.setVisibility(View.VISIBLE);
            userName.setText(realName);
        }

        //显示修改昵称的提示
        showTip();
    }

    //显示修改昵称的提示
    private void showTip() {
        // The tip defaults to shown until a tap stores false.
        boolean showTip = getNoticeDB().getBooleanValue("show_change_name_tip", true);
        if (showTip) {//默认显示
            changeNameLayout.setVisibility(View.VISIBLE);
        } else {
            changeNameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one of two status texts and hides the arrow once the account is bound.
     */
    private void setBindWeChatArea() {
        bindWeChat = getLoginedUser().isBindWeChat();
        bindStatusTv.setText(bindWeChat ? "已绑定" : "未绑定");
        bindWeChatArrow.setVisibility(bindWeChat ? View.GONE : View.VISIBLE);
    }

    public void requestWxConfig() {

        BaseHttpTask baseHttpTask = new BaseHttpTask(getContext(), false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results response) {
                hideLoginingCover();
                // The object is the whole JSON result, passed through unchanged by the data
                // callback below.
                JSONObject jsonObject = (JSONObject) response.getObject();

                String appId = null;
                String appSecret = null;

                // Scans configList for entries whose code is appId or appSecret and keeps their
                // value; with duplicates the last one wins. Example:
                // [{code:"appId",value:"a"},{code:"appSecret",value:"b"}] gives appId "a" and
                // appSecret "b".
                JSONArray jsonArray = jsonObject.getJSONArray("configList");
                if (!Validators.isEmpty(jsonArray) && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object != null) {
                            String code = JsonEntityUtils.getNotNullString(object, "code");

                            if (code.equals("appId")) {
                                appId = JsonEntityUtils.getNotNullString(object, "value");
                            } else if (code.equals("appSecret")) {
                                appSecret = JsonEntityUtils.getNotNullString(object, "value");
                            }
                        }
                    }
                }

                // The pair is cached and login started only when both values are non-empty;
                // otherwise the cover is already hidden and the flow simply ends.
                if (!Validators.isEmpty(appId) && !Validators.isEmpty(appSecret)) {
                    wxapi = WXAPIFactory.createWXAPI(getContext(), appId);
                    wxapi.registerApp(appId);

                    getPreferenceModel().saveSystemProperties("wx_login_app_id", appId, Types.STRING);
                    getPreferenceModel().saveSystemProperties("wx_login_secret_id", appSecret, Types.STRING);

                    wxLogin();
                }
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results response) {
                LogUtils.debug(TAG,"请求微信重要参数失败");
                // On failure the wait dialog is closed and the binding area re-enabled before the
                // toast, so the user can tap again.
                hideLoginingCover();
                ToastUtils.displayTextShort(getContext(), "请求微信参数失败");
            }
        });
        // Returns the JSON result unchanged, so successCallback receives it as its object.
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject taskJsonResult) throws JSONException {
                return taskJsonResult;
            }
        });

        // The endpoint is the user's website-config mp URL plus this path; no extra parameters are
        // sent.
        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/login/getWeiXinConfig.htm";
        Params params = new Params(httpUrl);
        baseHttpTask.execute(params);
    }

    private void wxLogin() {

        // Hides the wait dialog before the install check, so it closes on both branches, including
        // the cached path that calls here directly.
        hideLoginingCover();

        // Without the WeChat app installed, a toast is shown and no request is sent.
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.displayTextShort(getContext(), "未安装微信");
        } else {
            getPreferenceModel().putInt("we_chat_login_type", 1);

            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            // Asks for the snsapi_userinfo scope with a fixed state string; we_chat_login_type was
            // set to 1 just before.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_login_demo";
            wxapi.sendReq(req);
        }
    }


    private void showLoginingCover() {
        LogUtils.debug(TAG,"微信授权登录中");
        // Disabling is posted through the fragment's handler while the dialog is shown directly;
        // while disabled, the area ignores taps until hideLoginingCover re-enables it.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                bindWeChatArea.setEnabled(false);
            }
        });
        ProgressDialogUtils.instance(getContext()).show("请稍后...");
    }

    private void hideLoginingCover() {

        // Dismisses the dialog first, then re-enables the area through the same handler.
        ProgressDialogUtils.instance(getContext()).dismiss(getContext());

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                bindWeChatArea.setEnabled(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so the status text and click gating follow the user object
        // when returning from other screens.
        setBindWeChatArea();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 接收Activity调度的Command
     *
     * @param command
     * @param data
     */
    @Override
    public boolean callByActivity(int command, Object... data) {
        LogUtils.debug(TAG,"command："+command);
        // Only REFRESH_USER_INFO is handled here, rerunning initWidgits to redraw the title,
        // avatar, nickname and tip; every command still goes on to the base class.
        if (CommandEnum.REFRESH_USER_INFO.getValue() == command) {
            initWidgits();
        }
        return super.callByActivity(command, data);
    }
}
