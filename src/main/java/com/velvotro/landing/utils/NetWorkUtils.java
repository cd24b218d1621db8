/*
 * Maps the active network to a string code through ConnectivityManager.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetWorkUtils {

    /**
     * 当前网络类型编号：0无网络，1 WIFI，2移动网络，3其它（与NetTypeEnums一致）
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No manager, no active network, or a network that is not yet connected all give "0".
        if (info == null || !info.isConnected()) {
            return "0";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "1";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "2";
        }
        // Any other connected type, such as Ethernet or Bluetooth, gives "3".
        return "3";
    }
}
