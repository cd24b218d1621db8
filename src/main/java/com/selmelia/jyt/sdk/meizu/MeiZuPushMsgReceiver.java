/*
 * Receives Meizu push callbacks. Registration, unregistration, tag and alias status results, as
 * well as notification arrival, click and deletion, are each written to the debug log under TAG
 * with the string form of the status or message object. Nothing else is done with them here.
 */
package com.selmelia.jyt.sdk.meizu;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.selmelia.jyt.tool.utils.LogUtils;

/**
 * 魅族推送
 */
public class MeiZuPushMsgReceiver extends MzPushMessageReceiver {

    /**
     * Log tag shared by every log line in this receiver; it names the parent receiver class rather
     * than this one.
     */
    private static final String TAG = "MzPushMessageReceiver";

    @Override
    public void onMessage(Context context, String s) {
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
    }

    @Override
    @Deprecated
    public void onRegister(Context context, String s) {
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean b) {

    }

    /**
     * Logs the status object's string form; the receiver has no fields, so no registration state
     * is kept here.
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        LogUtils.debug(TAG, "onRegisterStatus " + registerStatus);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        LogUtils.debug(TAG, "onUnRegisterStatus " + unRegisterStatus);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        LogUtils.debug(TAG, "onSubTagsStatus " + subTagsStatus);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        LogUtils.debug(TAG, "onSubAliasStatus " + subAliasStatus);
    }

    /**
     * Arrival, click and deletion are only logged with the message's string form; none of them
     * starts an activity or changes a notification here.
     */
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        LogUtils.debug(TAG, "onNotificationArrived, message：" + mzPushMessage);
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        LogUtils.debug(TAG, "onNotificationClicked, message：" + mzPushMessage);
    }
    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
        LogUtils.debug(TAG, "onNotificationDeleted, message：" + mzPushMessage);
    }
}
