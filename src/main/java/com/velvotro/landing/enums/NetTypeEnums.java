/*
 * Network kinds keyed by integer code. The static valueOf(int) overloads the generated
 * valueOf(String) and returns OTHER for any unknown code, e.g. 7 gives OTHER and never null.
 */
package com.velvotro.landing.enums;

/**
 * 网络类型，编号与NetWorkUtils.getNetType一致
 */
public enum NetTypeEnums
{

    NONE(0, "无网络"),
    WIFI(1, "WIFI"),
    MOBILE(2, "移动网络"),
    OTHER(3, "其它网络");

    private int value;

    private String netName;

    public static NetTypeEnums valueOf(int value)
    {
        for (NetTypeEnums type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OTHER;
    }

    private NetTypeEnums(int value, String netName)
    {
        this.value = value;
        this.netName = netName;
    }

    public String getNetName()
    {
        return netName;
    }
}
