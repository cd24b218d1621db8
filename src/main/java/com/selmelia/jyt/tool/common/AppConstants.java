/*
 * Holds static values read across the SDK. The ROM type is looked up on the first request and
 * cached after that.
 */
package com.selmelia.jyt.tool.common;

import com.selmelia.jyt.tool.utils.OSUtils;

/**
 * Values of this device and SDK; JytApplication fills the device ones at start.
 */
public class AppConstants {

    /** SDK version, sent at socket login and with web and HTTP requests. */
    public static String sdkVersion = "1.0.0";
    /** Platform name sent to the server. */
    public static String deviceType = "android";
    /** Network type code (NetTypeEnums) last seen. */
    public static String netType = "0";
    /**
     * Stays 0 until something assigns it.
     */
    public static int statusBarHeight;

    private static OSUtils.ROM_TYPE romType;

    public static OSUtils.ROM_TYPE getRomType() {
        // romType stays null until the first call, so OSUtils is asked only while it is still
        // null.
        if (romType == null) {
            romType = OSUtils.getRomType();
        }
        return romType;
    }
}
