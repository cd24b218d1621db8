// Stand-in for the Meizu push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.meizu.cloud.pushsdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static String pushId;

    /** Registers the app, which gets a random push id. */
    public static void register(Context context, String appId, String appKey) {
        if (pushId == null) {
            pushId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** Null until register. */
    public static String getPushId(Context context) {
        return pushId;
    }

    /**
     * Does nothing here; the Meizu SDK subscribes the alias and reports the result through the
     * receiver.
     */
    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
    }
}
