// Stand-in for the Huawei HMS 2 push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.huawei.hms.support.api.client;

/** A result that is already there: setResultCallback hands it over at once. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
