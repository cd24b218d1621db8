/*
 * Logs a user in against the MP URL of websiteConfig and maps the JSON reply to a Results. The
 * constructor fixes all inputs, and requestLogin picks the form fields from loginMode and posts
 * them. On success with data, it builds a LoginedUser, stores it in the app config and in both
 * base activity classes, and returns isReg and password. A server rejection returns Results(false,
 * message). A connection or parse failure also calls setFailure(true), which lets callers tell
 * those apart from rejections. Dialogs go through the handler when needAlert is set, and toasts
 * depend on needToast or on loginMode.
 */
package com.velvotro.landing.model;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.BaseFragmentActivity;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.WebsiteConfig;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.HttpUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

public class LoginModel {
    private static final String TAG = LoginModel.class.getName();

    private final Context context;
    private final int loginMode;
    private final WebsiteConfig websiteConfig;
    private final LoginUser loginUser;

    private final Handler handler;

    /**
     * When true, each failure branch shows a "登录失败" dialog through the handler.
     */
    private final boolean needAlert;

    private final String smsCode;

    /**
     * In an auto login, any loginMode other than 2 is sent to the server as 0.
     */
    private final boolean isAuto;

    /**
     * Only the server-rejection branch checks this flag. The parse and connection failure branches
     * toast only when loginMode is 1.
     */
    private final boolean needToast;

    public LoginModel(Context context, int loginMode, WebsiteConfig websiteConfig, LoginUser loginUser, Handler handler,
                      boolean needAlert, String smsCode, boolean isAuto, boolean needToast) {
        this.context = context;
        this.loginMode = loginMode;
        this.websiteConfig = websiteConfig;
        this.loginUser = loginUser;
        this.handler = handler;
        this.needAlert = needAlert;

        this.smsCode = smsCode;
        this.isAuto = isAuto;

        this.needToast = needToast;
    }

    public Results requestLogin() {
        LogUtils.debug(TAG, websiteConfig.toString());

        // 根据验证码或者密码进行登录
        String retStr = null;
        String url = websiteConfig.getMpUrl() + "/login/login.htm";
        Map<String, Object> map = new HashMap<String, Object>();
        // The smsCode check below tests the field, not the value sent. So an auto login with
        // loginMode 1 sends loginMode 0 together with smsCode.
        if (!isAuto) {
            map.put("loginMode", loginMode);
        } else {
            if (loginMode == 2) {
                map.put("loginMode", 2);
            } else {
                map.put("loginMode", 0);
            }
        }

        // Mode 2 sends profile fields taken from loginUser. Every other mode sends phone and
        // password.
        if(2 == loginMode) {
            map.put("unionId", loginUser.getUnionId());
            map.put("nickName", loginUser.getNiceName());
            map.put("headIcon", loginUser.getHeadUrl());
            map.put("sex", String.valueOf(loginUser.getSex()));
        }else {
            map.put("phone", loginUser.getPhone());
            map.put("password", loginUser.getPassword());
        }

        // smsCode is added only when loginMode is neither 0 nor 2, for example 1.
        if (loginMode != 0 && 2 != loginMode) {
            map.put("smsCode", smsCode);
        }

        try {
            // If this throws, retStr stays null, and the flow ends in the "连接登录服务器失败" branch.
            retStr = HttpUtils.requestURLPost(url, map, false, "");
        } catch (Exception e) {
            FileUtils.saveErrorLog("LOGIN", e, context);
            LogUtils.error(TAG, "登录失败", e);
        }
        LogUtils.debug(TAG, "retStr:" + retStr);
        if (!Validators.isEmpty(retStr)) {

            try {
                JSONObject obj = JSONObject.parseObject(retStr);
                // Only the string "1" counts as success. Any other value, including a missing
                // field, is treated as a rejection carrying the server's message.
                String retCode = obj.getString("success");
                if ("1".equals(retCode)) {
                    JSONObject data = obj.getJSONObject("data");
                    // Success without data returns a plain failure without setFailure, so it looks
                    // like a server rejection.
                    if (data == null) {
                        LogUtils.error(TAG, "返回参数中data字段为空");

                        String message = "数据异常";
                        Results Results = new Results(false, message);

                        if (needAlert) {
                            AlertDialogUtils.displayAlert2Handler(context, "登录失败", message, "确定", handler);
                        }

                        return Results;
                    }

                    // getLongValue and getIntValue yield 0 for missing fields, and bindWeixin
                    // equal to 1 means WeChat is bound.
                    long userId = data.getLongValue("userId");
                    String nickName = JsonEntityUtils.getNotNullString(data, "nickName");
                    String headIcon = JsonEntityUtils.getNotNullString(data, "headIcon");
                    String password = JsonEntityUtils.getNotNullString(data, "password");
                    String phone = JsonEntityUtils.getNotNullString(data, "phone");
                    int bindWeixin = data.getIntValue("bindWeixin");
                    int sex = data.getIntValue("sex");

                    int isReg = data.getIntValue("isReg");

                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setHeadIcon(headIcon);
                    loginedUser.setLdUserId(userId);
                    loginedUser.setNickName(nickName);
                    loginedUser.setPhone(phone);
                    loginedUser.setPassword(password);
                    loginedUser.setSex(sex);
                    loginedUser.setBindWeChat(bindWeixin == 1);
                    loginedUser.setLogin(true);
                    // 登录方式：0为密码，1为短信，2为第三方登录
                    loginedUser.setLoginMode(loginMode % 3);
                    // The user type is always TEACHER, whatever the reply says.
                    loginedUser.setUserType(UserType.TEACHER);
                    loginedUser.setWebsiteConfig(websiteConfig);

                    // The user is stored in the app config and in both base activity classes, and
                    // each class refreshes its NoticeDB, so either kind of screen sees the new
                    // login.
                    ApplicationConfigHelper.setLastLoginUserInfo(loginedUser);
                    BaseActivity.setLoginedUser(loginedUser);
                    BaseActivity.updateNoticeDB();

                    BaseFragmentActivity.setLoginedUser(loginedUser);
                    BaseFragmentActivity.updateNoticeDB();

                    Map<String, Object> param = new HashMap<String, Object>();
                    // 是否是注册
                    param.put("isReg", isReg);
                    // 密码
                    param.put("password", password);

                    Results Results = new Results(true, null, param);

                    return Results;
                } else {
                    // The server's message is returned and, depending on the flags, shown in a
                    // dialog and a toast.
                    String errorMsg = obj.getString("message");

                    if (needAlert) {
                        AlertDialogUtils.displayAlert2Handler(context, "登录失败", errorMsg, "确定", handler);
                    }
                    if (needToast) {
                        ToastUtils.displayTextShort(context, errorMsg);
                    }
                    return new Results(false, errorMsg);
                }
            } catch (JSONException e) {
                // A malformed reply is logged and saved to the error log, then reported as a
                // flagged failure.
                LogUtils.error("error.out", e);
                FileUtils.saveErrorLog("LOGIN", e, context);

                if (needAlert) {
                    AlertDialogUtils.displayAlert2Handler(context, "登录失败", "服务器返回信息错误", "确定", handler);
                }
                if (1 == loginMode) {
                    ToastUtils.displayTextShort(context, "服务器返回信息错误");
                }

                Results Results = new Results(false, "");
                Results.setFailure(true);

                return Results;

            }

        } else {
            // This branch handles a null or empty reply, including the case where the request
            // threw above.
            if (needAlert) {
                AlertDialogUtils.displayAlert2Handler(context, "登录失败", "连接登录服务器失败", "确定", handler);
            }
            if (1 == loginMode) {
                ToastUtils.displayTextShort(context, "连接登录服务器失败");
            }

            Results Results = new Results(false, "");
            Results.setFailure(true);
            return Results;
        }
    }
}
