// Stand-in for the OPPO push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushAdapter;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String registerId;
    private PushAdapter callback;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The stand-in serves every device. */
    public static boolean isSupportPush(Context context) {
        // This always answers true. The OPPO SDK answers true only on devices whose system carries
        // its push service.
        return true;
    }

    /** Registers the app and hands a random register id to callback.onRegister. */
    public void register(Context context, String appKey, String appSecret, PushAdapter callback) {
        this.callback = callback;
        if (registerId == null) {
            registerId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onRegister(0, registerId);
    }

    public void unRegister() {
        registerId = null;
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }

    /** Null until register. */
    public String getRegisterID() {
        return registerId;
    }
}
