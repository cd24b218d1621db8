/*
 * Ways of applying to join a class, each tied to a fixed integer code read through getValue.
 */
package com.velvotro.landing.enums;

/**
 * 入班申请方式
 */
public enum ApplyTypeEnums
{
    DINGDING(1), // 输入班级号
    QRCODE(2), // 扫描二维码
    OTHERS(3); // 其它

    private int value;

    private ApplyTypeEnums(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
