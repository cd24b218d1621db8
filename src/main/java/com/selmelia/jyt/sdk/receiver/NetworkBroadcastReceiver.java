/*
 * Turns each broadcast it receives into one callback that carries the current connectivity from
 * ContextUtils.isNetworkAvailable; the intent's contents are ignored.
 */
package com.selmelia.jyt.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selmelia.jyt.tool.utils.ContextUtils;

/**
 * 网络变化广播接受者: reports on every broadcast whether a network is connected.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private NetworkCallback networkCallback;

    public NetworkBroadcastReceiver(NetworkCallback networkCallback) {
        this.networkCallback = networkCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null callback, every broadcast is a no-op.
        if (networkCallback != null) {
            networkCallback.callback(ContextUtils.isNetworkAvailable(context));
        }
    }

    public interface NetworkCallback {
        void callback(boolean available);
    }
}
