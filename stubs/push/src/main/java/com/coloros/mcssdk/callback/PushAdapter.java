// Stand-in for the OPPO push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.coloros.mcssdk.callback;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

/** Results of PushManager calls; code 0 is success. */
public class PushAdapter {
    public void onRegister(int code, String registerId) {
    }

    public void onUnRegister(int code) {
    }

    public void onGetAliases(int code, List<SubscribeResult> result) {
    }

    public void onSetAliases(int code, List<SubscribeResult> result) {
    }

    public void onUnsetAliases(int code, List<SubscribeResult> result) {
    }

    public void onSetTags(int code, List<SubscribeResult> result) {
    }

    public void onUnsetTags(int code, List<SubscribeResult> result) {
    }

    public void onGetTags(int code, List<SubscribeResult> result) {
    }

    public void onGetPushStatus(int code, int status) {
    }

    public void onGetNotificationStatus(int code, int status) {
    }

    public void onSetPushTime(int code, String result) {
    }
}
