/*
 * On every broadcast, checks network availability through ContextUtils, logs the result, and
 * passes true or false to the callback supplied at construction; the callback may be null.
 */
package com.velvotro.landing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.LogUtils;

/**
 * 网络变化广播接受者
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private NetworkCallback networkCallback;

    public NetworkBroadcastReceiver(NetworkCallback networkCallback) {
        this.networkCallback = networkCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Starts true and is cleared only when the availability check fails.
        boolean flag = true;
        if (!ContextUtils.isNetworkAvailable(context)) {
            LogUtils.debug("test", "检测到网络断开");
            flag = false;
        } else {
            LogUtils.debug("test", "检测到网络连接上了");
        }

        // With no callback, the receiver only logs.
        if (networkCallback != null) {
            networkCallback.callback(flag);
        }
    }

    public interface NetworkCallback {
       void callback(boolean available);
    }
}
