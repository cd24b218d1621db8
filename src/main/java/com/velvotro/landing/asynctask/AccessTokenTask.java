/*
 * Fetches an access token for the logged-in user through BaseHttpTask. The data callback checks
 * that the token is present and stores it with an expiry time in that user's NoticeDB. The success
 * callback then runs doCallBack, and failures show the server message.
 */
package com.velvotro.landing.asynctask;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

/**
 * 获取微信页面使用的accessToken（返回data：accessToken，expiresIn有效秒数），
 * 保存到用户的NoticeDB：wechat_access_token，wechat_access_token_time（过期时间，毫秒）
 */
public class AccessTokenTask {

    private final Context context;
    private final LoginedUser loginedUser;

    public AccessTokenTask(Context context, LoginedUser loginedUser) {
        this.context = context;
        this.loginedUser = loginedUser;
    }

    /**
     * 获取成功后回调doCallBack，失败时提示服务器信息
     */
    public void getAccessToken(final DoCallBack doCallBack) {
        // Storage is scoped by user id and user type, so each account keeps its own token.
        final NoticeDB noticeDB = new NoticeDB(context, String.valueOf(loginedUser.getLdUserId()),
                loginedUser.getUserType().getValue());

        BaseHttpTask task = new BaseHttpTask(context, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject data) throws JSONException {
                String accessToken = JsonEntityUtils.getNotNullString(data, "accessToken");
                // An empty token is rejected before anything is written to storage.
                if (Validators.isEmpty(accessToken)) {
                    throw new JSONException("accessToken为空");
                }
                noticeDB.setStringValue("wechat_access_token", accessToken);
                // The expiry is an absolute time in milliseconds: expiresIn 7200 stores now +
                // 7,200,000. A missing expiresIn reads as 0, which makes the token expire
                // immediately.
                noticeDB.setLongValue("wechat_access_token_time",
                        System.currentTimeMillis() + data.getLongValue("expiresIn") * 1000);
                return accessToken;
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // A null result object is treated as failure; doCallBack may be null.
                if (result.getObject() == null) {
                    ToastUtils.displayTextShort(context, "获取授权失败");
                } else if (doCallBack != null) {
                    doCallBack.doCallBack();
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // Falls back to a fixed message when the server gives none.
                ToastUtils.displayTextShort(context, Validators.isEmpty(result.getMessage()) ? "获取授权失败" : result.getMessage());
            }
        });
        // The endpoint is built from the user's configured mp URL.
        String url = loginedUser.getWebsiteConfig().getMpUrl() + "/api/getAccessToken.htm";
        task.execute(new Params(url));
    }

    public interface DoCallBack {
        void doCallBack();
    }
}
