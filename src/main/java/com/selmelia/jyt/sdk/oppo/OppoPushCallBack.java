/*
 * Receives the asynchronous results of the push SDK through the PushAdapter callbacks. Every
 * callback treats a result code of 0 as success and otherwise only logs the code. Only a
 * successful registration leaves this class: the register id is handed to PushHelper.bindPush,
 * tagged as PushTypeEnum.OPPO, using the Context captured at construction. The alias, tag, status
 * and push-time callbacks only log, so no state beyond that Context is kept between calls.
 */
package com.selmelia.jyt.sdk.oppo;

import android.content.Context;

import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.selmelia.jyt.sdk.enums.PushTypeEnum;
import com.selmelia.jyt.sdk.helper.PushHelper;
import com.selmelia.jyt.tool.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Must be passed to the SDK with a usable Context, otherwise a successful registration is logged
 * but never bound.
 */
public class OppoPushCallBack extends PushAdapter {
    private String TAG = OppoPushCallBack.class.getSimpleName();

    /**
     * Held only so onRegister can reach PushHelper; a null value makes the success path return
     * right after logging.
     */
    private Context context;

    public OppoPushCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void onRegister(int i, String s) {
        // The same String parameter carries the register id on success but the error message on
        // failure, so only the success branch may treat it as an id.
        if (i == 0) {
            LogUtils.debug(TAG, "OPPO推送注册成功, registerId:" + s);
            if (context == null) {
                return;
            }
            // This is the only call that forwards data; the null last argument is passed through
            // unchanged to PushHelper.bindPush.
            PushHelper.bindPush(context, s, PushTypeEnum.OPPO.getValue(), null);
        } else {
            LogUtils.debug(TAG, "OPPO推送注册失败, code=" + i + ",msg=" + s);
        }
    }

    @Override
    public void onUnRegister(int i) {
        if (i == 0) {
            LogUtils.debug(TAG, "OPPO推送注销成功, code=" + i);
        } else {
            LogUtils.debug(TAG, "OPPO推送注销失败, code=" + i);
        }
    }

    @Override
    public void onGetAliases(int i, List<SubscribeResult> list) {
        if (i == 0) {
            // Each SubscribeResult is rendered through its own toString by Arrays.toString on the
            // copied array.
            LogUtils.debug(TAG, "OPPO推送获取别名成功, code=" + i + ",msg=" + Arrays.toString(list.toArray()));
        } else {
            LogUtils.debug(TAG, "OPPO推送获取别名失败, code=" + i);
        }
    }

    @Override
    public void onSetAliases(int i, List<SubscribeResult> list) {
        if (i == 0) {
            LogUtils.debug(TAG, "OPPO推送设置别名成功, code=" + i + ",msg=" + Arrays.toString(list.toArray()));
        } else {
            LogUtils.debug(TAG, "OPPO推送设置别名失败, code=" + i);
        }
    }

    @Override
    public void onUnsetAliases(int i, List<SubscribeResult> list) {
        if (i == 0) {
            LogUtils.debug(TAG, "OPPO推送取消别名成功, code=" + i + ",msg=" + Arrays.toString(list.toArray()));
        } else {
            LogUtils.debug(TAG, "OPPO推送取消别名失败, code=" + i);
        }
    }

    @Override
    public void onSetTags(int i, List<SubscribeResult> list) {
        if (i == 0) {
            LogUtils.debug(TAG, "OPPO推送设置标签成功, code=" + i + ",msg=" + Arrays.toString(list.toArray()));
        } else {
            LogUtils.debug(TAG, "OPPO推送设置标签失败, code=" + i);
        }
    }

    @Override
    public void onUnsetTags(int i, List<SubscribeResult> list) {
        if (i == 0) {
            LogUtils.debug(TAG, "OPPO推送取消标签成功, code=" + i + ",msg=" + Arrays.toString(list.toArray()));
        } else {
            LogUtils.debug(TAG, "OPPO推送取消标签失败, code=" + i);
        }
    }

    @Override
    public void onGetTags(int i, List<SubscribeResult> list) {
        if (i == 0) {
            LogUtils.debug(TAG, "OPPO推送获取标签成功, code=" + i + ",msg=" + Arrays.toString(list.toArray()));
        } else {
            LogUtils.debug(TAG, "OPPO推送获取标签失败, code=" + i);
        }
    }

    @Override
    public void onGetPushStatus(int i, int i1) {
        // Both the call result and the reported status must be 0 to count as normal, so code 0
        // with status 1 still goes to the error branch.
        if (i == 0 && i1 == 0) {
            LogUtils.debug(TAG, "OPush状态正常, code=" + i + ",status=" + i1);
        } else {
            LogUtils.debug(TAG, "OPush状态错误, code=" + i + ",status=" + i1);
        }
    }

    @Override
    public void onGetNotificationStatus(int i, int i1) {
        if (i == 0 && i1 == 0) {
            LogUtils.debug(TAG, "OPPO推送通知状态正常, code=" + i + ",status=" + i1);
        } else {
            LogUtils.debug(TAG, "OPPO推送通知状态错误, code=" + i + ",status=" + i1);
        }
    }

    @Override
    public void onSetPushTime(int i, String s) {
        // No success check here: the code and the result string are logged as they come.
        LogUtils.debug(TAG, "SetOPushTime, code=" + i + ",result:" + s);
    }
}
