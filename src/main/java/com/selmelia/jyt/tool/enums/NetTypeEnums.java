/*
 * Maps the integer network codes 0 to 5 to types with display names. A lookup by an unknown code
 * falls back to NONE.
 */
package com.selmelia.jyt.tool.enums;

/**
 * Network type codes as NetWorkUtils.getNetType gives them.
 */
public enum NetTypeEnums {
    NONE(0, "无网络"), WIFI(1, "WIFI"), MOBILE_2G(2, "2G"), MOBILE_3G(3, "3G"), MOBILE_4G(4, "4G"), MOBILE(5, "移动网络");

    private final int value;
    private final String netName;

    NetTypeEnums(int value, String netName) {
        this.value = value;
        this.netName = netName;
    }

    public int getValue() {
        return value;
    }

    public String getNetName() {
        return netName;
    }

    /** The type of a code; NONE for an unknown one. */
    public static NetTypeEnums valueOf(int value) {
        // Linear scan over the six values: valueOf(4) returns MOBILE_4G, while valueOf(9) or a
        // negative code returns NONE.
        for (NetTypeEnums type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
