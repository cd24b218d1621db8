// Stand-in for the Huawei HMS 2 push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.huawei.hms.api;

/** Why a connection failed (the stand-in's never fails). */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
