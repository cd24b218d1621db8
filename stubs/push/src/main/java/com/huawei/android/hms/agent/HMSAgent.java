// Stand-in for Huawei HMSAgent (not served on Maven Central), written from its callers: nothing is pushed.
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;

/** Keeps one connected HuaweiApiClient between init and destroy. */
public class HMSAgent {
    private static HuaweiApiClient client;

    public static boolean init(Activity activity) {
        if (client == null) {
            client = new HuaweiApiClient.Builder(activity.getApplicationContext()).addApi(HuaweiPush.PUSH_API).build();
        }
        client.connect();
        return true;
    }

    public static void destroy() {
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

    public static class Push {
        /** rst -1 when init was not called. */
        public static void getToken(GetTokenHandler handler) {
            if (client == null) {
                handler.onResult(-1);
                return;
            }
            HuaweiPush.HuaweiPushApi.getToken(client);
            handler.onResult(0);
        }
    }
}
