// Stand-in for the Meizu push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/** The app's receiver of push events; nothing is pushed, so none arrives. */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    /**
     * This stub's onReceive drops every broadcast, so none of the callbacks below ever runs,
     * whereas the Meizu SDK's receiver hands incoming push intents on to them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract void onMessage(Context context, String message);

    public abstract void onUpdateNotificationBuilder(PushNotificationBuilder builder);

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    public abstract void onNotificationArrived(Context context, MzPushMessage message);

    public abstract void onNotificationClicked(Context context, MzPushMessage message);

    public abstract void onNotificationDeleted(Context context, MzPushMessage message);
}
