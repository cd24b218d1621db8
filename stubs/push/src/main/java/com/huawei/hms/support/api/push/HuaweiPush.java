// Stand-in for the Huawei HMS 2 push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {
    /** Passed to HuaweiApiClient.Builder.addApi. */
    public static final Object PUSH_API = new Object();
    private static String token;

    public static class HuaweiPushApi {
        /** Sends the app's token (a random one, the same for the whole run) to its PushReceiver. */
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (token == null) {
                // The token is random and new in each process. The real token is issued by the HMS
                // push server.
                token = UUID.randomUUID().toString().replace("-", "");
            }
            Context context = client.getContext();
            context.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(context.getPackageName())
                    .putExtra(PushReceiver.EXTRA_TOKEN, token));
            return new PendingResult<TokenResult>(new TokenResult());
        }
    }
}
