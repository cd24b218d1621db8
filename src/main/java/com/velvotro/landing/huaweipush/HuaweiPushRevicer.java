/*
 * Handles callbacks from the Huawei push SDK. A new token is saved to preferences, bound on the
 * server to the last logged-in user when that user has a website config, and broadcast on
 * action.updateUI with type 1; connection-state changes go out on the same action with type 2.
 * Notification clicks cancel the matching notification, and pass-through payloads are only logged.
 */
package com.velvotro.landing.huaweipush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.enums.PushModuleEnum;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.HashMap;

public class HuaweiPushRevicer extends PushReceiver {

    public static final String TAG = HuaweiPushRevicer.class.getSimpleName();

    // 动作的标识.
    public static final String ACTION_UPDATEUI = "action.updateUI";

    /**
     * Reloaded from preferences on each onToken and read only there.
     */
    public LoginedUser loginedUser;

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        // The extras bundle is dereferenced directly, and belongId is only logged.
        String belongId = extras.getString("belongId");
        LogUtils.debug(TAG, "belongId为:" + belongId);
        LogUtils.debug(TAG, "Token为:" + token);
        // 存入preferenceModel
        PreferenceModel.instance(AppApplication.getContext()).saveSystemProperties("huawei_token",
                token, Types.STRING);
        LogUtils.debug(TAG, "preferenceModel发送:" + token);
        // 提交token到服务器，建立pushkey与apptoken的映射关系
        if (loginedUser.getWebsiteConfig() != null) {
            BaseHttpTask boundTask = new BaseHttpTask(context, false, true);
            // 第一个参数是请求路径
            String httpUrl = loginedUser.getWebsiteConfig().getOpenUrl() + "/push/bind.htm";
            Params param1 = new Params(httpUrl);
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("deviceType", "1");
            // The token is sent as both puserId and channelId, with deviceType fixed at "1".
            paramsMap.put("puserId", token);
            paramsMap.put("channelId", token);
            paramsMap.put("pversion", AreaPackageConfig.getAppGetuiPversion());
            paramsMap.put("pushType", String.valueOf(PushModuleEnum.HUAWEI.getValue()));
            paramsMap.put("userId", loginedUser.getJytUserId());
            Params param2 = new Params(paramsMap);
            // The URL goes first and the form fields second.
            boundTask.execute(param1, param2);
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        // The type extra tells receivers of the shared action a token broadcast (1) from a state
        // broadcast (2).
        intent.putExtra("type", 1);
        intent.putExtra("token", token);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Any failure here, including a null msg, is printed, and the method still returns
            // false.
            String content = new String(msg, "UTF-8");
            LogUtils.debug(TAG, "收到PUSH透传消息,消息内容为:" + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 如果是透传消息，返回true，自己处理点击事件；若是通知消息，返回false，由sdk来处理点击行为。
        return false;
    }

    @Override
    public void onEvent(Context context, Event event,
            Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) ||
                Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // An absent id defaults to 0, which is taken to mean there is no notification to
            // cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            LogUtils.debug(TAG, "收到通知栏消息点击事件,notifyId:" + notifyId);
            if (notifyId != 0) {
                // 获取notificationManager实例，清除相应的通知栏
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        // 获取自定义参数内容，示例为"{"key1"："value1"，"key2"："value2"}"
        extras.getString("pushMsg");

        // The superclass handler runs after the notification is cancelled.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        LogUtils.debug("TAG", "Push连接状态为:" + pushState);
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("type", 2);
        intent.putExtra("pushState", pushState);
        context.sendBroadcast(intent);
    }

}
