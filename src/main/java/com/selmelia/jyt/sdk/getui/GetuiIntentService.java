/*
 * Takes the client id that Getui hands over and passes it to PushHelper.bindPush under the GETUI
 * channel value (1), with null as the last argument.
 */
package com.selmelia.jyt.sdk.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.selmelia.jyt.sdk.enums.PushTypeEnum;
import com.selmelia.jyt.sdk.helper.PushHelper;
import com.selmelia.jyt.tool.utils.LogUtils;

/**
 * Getui's callbacks: the client id, once Getui gives it, is bound to the current user, as the
 * Huawei receiver does with its token.
 */
public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.debug("GetuiIntentService", "个推clientid：" + clientid);
        PushHelper.bindPush(context, clientid, PushTypeEnum.GETUI.getValue(), null);
    }
}
