/*
 * Empty service handed to the push SDK; onBind returns null, so no client can bind to it.
 */
package com.velvotro.landing.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 交给个推PushManager.initialize的推送服务，推送连接由个推SDK维护
 */
public class GetuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
