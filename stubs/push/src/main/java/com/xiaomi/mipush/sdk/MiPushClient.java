// Stand-in for the Xiaomi push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    private static String regId;

    /** Registers the app, which gets a random registration id. */
    public static void registerPush(Context context, String appId, String appKey) {
        // Set at once here; MiPush gets the id from its server and reports it to the receiver
        // later.
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        Logger.log("registered " + appId + ": " + regId);
    }

    /** Null until registerPush. */
    public static String getRegId(Context context) {
        return regId;
    }

    public static void setAlias(Context context, String alias, String category) {
        Logger.log("alias set: " + alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        Logger.log("alias unset: " + alias);
    }

    /** Nothing is pushed, so there is no notification to clear. */
    public static void clearNotification(Context context) {
    }
}
