// Stand-in for the Huawei HMS 2 push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
