/*
 * Handles Huawei push callbacks. On a new token it stores the token in preferences under
 * huawei_token, binds it to the server through PushHelper with the HUAWEI push type, and
 * broadcasts ACTION_UPDATEUI with type 1. Connection state changes are broadcast on the same
 * action with type 2. Pass-through messages are only decoded and logged, and a tap on a
 * notification or its button cancels that notification.
 */
package com.selmelia.jyt.sdk.huaweipush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jyt.sdk.enums.PushTypeEnum;
import com.selmelia.jyt.sdk.helper.PushHelper;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.utils.LogUtils;

/**
 * 华为推送
 */
public class HuaweiPushRevicer extends PushReceiver {

    public static final String TAG = "HuaweiPushRevicer";

    /**
     * 更新界面的广播的Action
     */
    public static final  String ACTION_UPDATEUI = "action.updateUI";

    /**
     * 当启动应用，获取到token 的时候，会调用 onToken 方法
     * @param context
     * @param token
     * @param extras
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // 获取token
        String belongId = extras.getString("belongId");
        LogUtils.debug(TAG, "belongId为:" + belongId);
        LogUtils.debug(TAG, "Token为:" + token);

        //保存token
        PreferenceModel preferenceModel = PreferenceModel.instance(JytApplication.getContext());
        preferenceModel.saveSystemProperties("huawei_token", token, Types.STRING);
        LogUtils.debug(TAG, "preferenceModel发送:" + token);

        PushHelper.bindPush(context, token, PushTypeEnum.HUAWEI.getValue(), null);

        // 通知UI更新
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("type", 1);
        intent.putExtra("token", token);
        context.sendBroadcast(intent);
    }



    /**
     * 透传消息的处理方法
     * @param context
     * @param pushMsg
     * @param extras
     * @return
     */
    @Override
    public boolean onPushMsg(Context context, byte[] pushMsg, Bundle extras) {
        try {
        // 获取透传消息
            String content = new String(pushMsg, "UTF-8");
            LogUtils.debug(TAG, "收到PUSH透传消息,消息内容为:" + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通知栏消息点击事件回调，点击后取消对应的通知
     * @param context
     * @param event
     * @param extras
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing pushNotifyId reads as 0, which is treated as having no notification to
            // cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);

            LogUtils.debug(TAG, "收到通知栏消息点击事件,notifyId:" + notifyId);
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        extras.getString("pushMsg");
        // The parent handler runs for every event, after any cancel done above.
        super.onEvent(context, event, extras);
    }

    /**
     * PUSH连接状态回调处理方法
     * @param context
     * @param pushState
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        LogUtils.debug(TAG, "Push连接状态为:" + pushState);
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("type", 2);
        intent.putExtra("pushState", pushState);
        (context).sendBroadcast(intent);
    }

}
