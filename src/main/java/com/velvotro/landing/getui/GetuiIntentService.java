/*
 * Push SDK intent service that overrides only onReceiveClientId. It logs the received id at debug
 * level and binds nothing to an account.
 */
package com.velvotro.landing.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.velvotro.landing.utils.LogUtils;

/**
 * 接收个推回调。clientid与账号的绑定在MainActivity.bindPush中完成，这里只记录
 */
public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.debug("GetuiIntentService", "个推clientid：" + clientid);
    }
}
