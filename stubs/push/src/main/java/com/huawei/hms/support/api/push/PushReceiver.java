// Stand-in for the Huawei HMS 2 push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's receiver of push events. HuaweiPush.HuaweiPushApi.getToken sends the token to the app
 * as a broadcast of ACTION_TOKEN, which the manifest must route to the receiver; nothing else
 * arrives, as nothing is pushed.
 */
public abstract class PushReceiver extends BroadcastReceiver {
    /** The stand-in's own action for a token broadcast. */
    public static final String ACTION_TOKEN = "com.huawei.hms.support.api.push.TOKEN";
    static final String EXTRA_TOKEN = "token";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), intent.getExtras());
        }
    }

    public abstract void onToken(Context context, String token, Bundle extras);

    /** Returns true when the app handles the message itself. */
    public abstract boolean onPushMsg(Context context, byte[] msg, Bundle extras);

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public abstract void onPushState(Context context, boolean pushState);
}
