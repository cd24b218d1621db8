/*
 * Push channels, each bound to the integer pushType sent when binding push; getValue returns it.
 */
package com.velvotro.landing.enums;

/**
 * 推送通道（绑定推送时的pushType）
 */
public enum PushModuleEnum
{
    XIAOMI(1),
    MEIZU(2),
    GETUI(3),
    HUAWEI(4),
    OPPO(5);

    private int value;

    private PushModuleEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
