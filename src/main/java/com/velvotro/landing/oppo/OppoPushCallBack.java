/*
 * Receives the push SDK's result callbacks. When registration succeeds, it sends the returned
 * registration ID to the server's bind endpoint along with the logged-in user's ID, so the server
 * can link this device's pushes to that user. Every other callback only logs success or failure
 * based on the return code. The context and user given to the constructor are the only state, and
 * only onRegister reads them.
 */
package com.velvotro.landing.oppo;

import android.content.Context;

import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.enums.PushModuleEnum;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 名称：OppoPushCallBack<br>
 * 描述： OppoPush的方法调用回执<br>
 */
public class OppoPushCallBack  extends PushAdapter {

    /**
     * Log tag shared by every message in this class.
     */
    private String TAG= OppoPushCallBack.class.getSimpleName();
    /**
     * Needed only by onRegister. If this or loginedUser is null, a successful registration is
     * still logged but no bind request is sent.
     */
    private Context context;
    private LoginedUser loginedUser;

    public OppoPushCallBack(Context context,LoginedUser loginedUser){
        this.context=context;
        this.loginedUser=loginedUser;
    }

    /**
     * 描述：结果回调<br>
     * 调用：注册<br>
     *
     * @param code        返回码
     * @param registerId  注册ID，失败时为错误信息
     */
    @Override
    public void onRegister(int code, String registerId) {
        // Zero means success. Per the parameter docs, any other code means registerId holds an
        // error message rather than an ID.
        if(code==0){
            LogUtils.debug(TAG, "OPPO推送注册成功, registerId:" + registerId);

            if (context != null && loginedUser != null) {
                BaseHttpTask bindTask = new BaseHttpTask(context, false, true);
                // 接口地址
                String httpUrl = loginedUser.getWebsiteConfig().getOpenUrl() + "/push/bind.htm";
                // The URL wrapper must be the first argument to execute and the body map the
                // second.
                Params urlParams = new Params(httpUrl);
                HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                // Fixed value sent on every bind; the server decides its meaning.
                paramsMap.put("deviceType", "1");
                paramsMap.put("pversion", AreaPackageConfig.getAppGetuiPversion());
                paramsMap.put("userId", loginedUser.getJytUserId());
                LogUtils.debug(TAG,"绑定OPPO推送，registrationID:"+registerId);
                // The same registration ID is sent under two keys, puserId and channelId.
                paramsMap.put("puserId", registerId);
                paramsMap.put("channelId", registerId);
                // The enum value is sent as a string, so the server can tell which push channel
                // this registration came from.
                paramsMap.put("pushType", String.valueOf(PushModuleEnum.OPPO.getValue()));
                Params bodyParams = new Params(paramsMap);
                // 绑定消息推送与用户登录
                bindTask.execute(urlParams, bodyParams);
            }
        } else {
            // On failure the second argument carries the error text, so it is logged as msg.
            LogUtils.debug(TAG, "OPPO推送注册失败, code=" + code+",msg="+registerId);
        }
    }

    /**
     * 描述：结果回调<br>
     * 调用：取消注册<br>
     *
     * @param code  返回码
     */
    @Override
    public void onUnRegister(int code) {
        // Unregistering only logs; nothing is unbound on the server here.
        if(code==0){
            LogUtils.debug(TAG, "OPPO推送注销成功, code=" + code);
        } else {
            LogUtils.debug(TAG, "OPPO推送注销失败, code=" + code);
        }
    }

    /**
     * 描述：结果回调<br>
     * 调用：获取别名<br>
     *
     * @param code              返回码
     * @param subscribeResult   订阅结果
     */
    @Override
    public void onGetAliases(int code, List<SubscribeResult> subscribeResult) {
        if(code==0){
            // The result list is converted to an array so that Arrays.toString can print each
            // SubscribeResult's toString.
            LogUtils.debug(TAG, "OPPO推送获取别名成功, code=" + code + ",msg="+Arrays.toString(subscribeResult.toArray()));
        } else {
            LogUtils.debug(TAG, "OPPO推送获取别名失败, code=" + code);
        }
    }

    /**
     * 描述：结果回调<br>
     * 调用：设置别名<br>
     *
     * @param code              返回码
     * @param subscribeResult   订阅结果
     */
    @Override
    public void onSetAliases(int code, List<SubscribeResult> subscribeResult) {
        if(code==0){
            LogUtils.debug(TAG, "OPPO推送设置别名成功, code=" + code + ",msg="+Arrays.toString(subscribeResult.toArray()));
        } else {
            LogUtils.debug(TAG, "OPPO推送设置别名失败, code=" + code);
        }
    }

    /**
     * 描述：结果回调<br>
     * 调用：取消别名<br>
     *
     * @param code              返回码
     * @param subscribeResult   订阅结果
     */
    @Override
    public void onUnsetAliases(int code, List<SubscribeResult> subscribeResult) {
        if(code==0){
            LogUtils.debug(TAG, "OPPO推送取消别名成功, code=" + code + ",msg="+Arrays.toString(subscribeResult.toArray()));
        } else {
            LogUtils.debug(TAG, "OPPO推送取消别名失败, code=" + code);
        }
    }

    /**
     * 描述：结果回调<br>
     * 调用：设置标签<br>
     *
     * @param code              返回码
     * @param subscribeResult   订阅结果
     */
    @Override
    public void onSetTags(int code, List<SubscribeResult> subscribeResult) {
        if(code==0){
            LogUtils.debug(TAG, "OPPO推送设置标签成功, code=" + code + ",msg="+Arrays.toString(subscribeResult.toArray()));
        } else {
            LogUtils.debug(TAG, "OPPO推送设置标签失败, code=" + code);
        }
    }

    /**
     * 描述：结果回调<br>
     * 调用：取消标签<br>
     *
     * @param code              返回码
     * @param subscribeResult   订阅结果
     */
    @Override
    public void onUnsetTags(int code, List<SubscribeResult> subscribeResult) {
        if(code==0){
            LogUtils.debug(TAG, "OPPO推送取消标签成功, code=" + code + ",msg="+Arrays.toString(subscribeResult.toArray()));
        } else {
            LogUtils.debug(TAG, "OPPO推送取消标签失败, code=" + code);
        }
    }

    /**
     * 描述：结果回调<br>
     * 调用：获取标签<br>
     *
     * @param code              返回码
     * @param subscribeResult   订阅结果
     */
    @Override
    public void onGetTags(int code, List<SubscribeResult> subscribeResult) {
        if(code==0){
            LogUtils.debug(TAG, "OPPO推送获取标签成功, code=" + code + ",msg="+Arrays.toString(subscribeResult.toArray()));
        } else {
            LogUtils.debug(TAG, "OPPO推送获取标签失败, code=" + code);
        }
    }

    /**
     * 描述：结果回调<br>
     * 调用：获取推送状态<br>
     *
     * @param code      返回码
     * @param status    推送状态
     */
    @Override
    public void onGetPushStatus(int code, int status) {
        // Both the call code and the status must be 0 to count as normal. A successful call that
        // reports a nonzero status is logged as an error.
        if(code==0 && status == 0){
            LogUtils.debug(TAG, "OPush状态正常, code=" + code + ",status="+status);
        } else {
            LogUtils.debug(TAG, "OPush状态错误, code=" + code + ",status="+status);
        }
    }

    /**
     * 描述：结果回调<br>
     * 调用：获取通知状态<br>
     *
     * @param code      返回码
     * @param status    通知状态
     */
    @Override
    public void onGetNotificationStatus(int code, int status) {
        // Same two-part check as the push status: code 0 with nonzero status is still reported as
        // an error.
        if(code==0 && status == 0){
            LogUtils.debug(TAG, "OPPO推送通知状态正常, code=" + code + ",status="+status);
        } else {
            LogUtils.debug(TAG, "OPPO推送通知状态错误, code=" + code + ",status="+status);
        }
    }

    /**
     * 描述：结果回调<br>
     * 调用：推送时间设置<br>
     *
     * @param code      返回码
     * @param result    设置结果
     */
    @Override
    public void onSetPushTime(int code, String result) {
        // Logged unconditionally, with no success check on code.
        LogUtils.debug(TAG, "SetOPushTime, code=" + code + ",result:" + result);
    }

}
