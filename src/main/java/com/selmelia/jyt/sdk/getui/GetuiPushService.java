/*
 * An empty Service: onBind returns null, so no client can bind to it, and it does no work of its
 * own.
 */
package com.selmelia.jyt.sdk.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service handed to Getui's PushManager.initialize; the Getui SDK keeps the push
 * connection.
 */
public class GetuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
