/*
 * Classifies the phone by Build.MANUFACTURER into a ROM_TYPE, each value carrying a display name.
 */
package com.velvotro.landing.utils;

import android.os.Build;

/**
 * 按厂商判断系统类型，用于选择推送渠道
 */
public abstract class OSUtils {

    public enum ROM_TYPE {
        MIUI("小米"), EMUI("华为"), FLYME("魅族"), OPPO("OPPO"), OTHER("其它");

        private final String name;

        ROM_TYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static ROM_TYPE getRomType() {
        // String.valueOf guards against a null manufacturer, and lower-casing lets any
        // capitalisation match. The checks run in order and the first substring hit wins.
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase();
        if (maker.contains("xiaomi")) {
            return ROM_TYPE.MIUI;
        } else if (maker.contains("huawei") || maker.contains("honor")) {
            // Honor devices are grouped with Huawei.
            return ROM_TYPE.EMUI;
        } else if (maker.contains("meizu")) {
            return ROM_TYPE.FLYME;
        } else if (maker.contains("oppo")) {
            return ROM_TYPE.OPPO;
        }
        return ROM_TYPE.OTHER;
    }
}
