// Stand-in for the vivo push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.vivo.push;

import android.content.Context;

import java.util.UUID;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();
    private String regId;

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    /** Nothing to set up. */
    public void initialize() {
    }

    /** Gives the app a random registration id. */
    public void turnOnPush(IPushActionListener listener) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        // Called at once with 0 here; the vivo SDK calls back later, after its server answers.
        listener.onStateChanged(0);
    }

    public void turnOffPush(IPushActionListener listener) {
        regId = null;
        listener.onStateChanged(0);
    }

    /** Null while push is off. */
    public String getRegId() {
        return regId;
    }
}
