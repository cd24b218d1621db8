// Stand-in for the Getui push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Registers the app, which gets a random client id. */
    public void initialize(Context context, Class<?> serviceClass) {
        if (clientId == null) {
            // The id is made locally. Getui's client id is assigned by its servers after
            // initialize connects.
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** Starts the app's GTIntentService with the client id (once initialize gave one); nothing else is sent to it. */
    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        if (clientId != null) {
            context.startService(new Intent(context, intentServiceClass).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    /** Null until initialize. */
    public String getClientid(Context context) {
        return clientId;
    }

    public boolean bindAlias(Context context, String alias) {
        return clientId != null;
    }
}
