/*
 * Classifies the active connection as a network type code: wifi by connection type, mobile
 * generations by the mobile subtype, and NONE when nothing is connected.
 */
package com.selmelia.jyt.tool.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.selmelia.jyt.tool.enums.NetTypeEnums;

public class NetWorkUtils {

    /** The code of the current network type (NetTypeEnums) as text, e.g. "1" for wifi. */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        NetTypeEnums type = NetTypeEnums.NONE;
        // No ConnectivityManager, no active network, or a network that is not yet connected all
        // leave NONE.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = NetTypeEnums.WIFI;
            } else {
                // Every connection that is not wifi is sorted by its subtype.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        type = NetTypeEnums.MOBILE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        type = NetTypeEnums.MOBILE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = NetTypeEnums.MOBILE_4G;
                        break;
                    // Subtypes not listed, such as HSPA or 5G, and connections with no mobile
                    // subtype end as plain MOBILE.
                    default:
                        type = NetTypeEnums.MOBILE;
                }
            }
        }
        // The enum's getValue number is returned as text.
        return String.valueOf(type.getValue());
    }
}
