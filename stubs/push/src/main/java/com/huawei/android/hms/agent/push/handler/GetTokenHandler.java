// Stand-in for Huawei HMSAgent (not served on Maven Central), written from its callers: nothing is pushed.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    /** rst 0: the token went to the app's PushReceiver. */
    void onResult(int rst);
}
