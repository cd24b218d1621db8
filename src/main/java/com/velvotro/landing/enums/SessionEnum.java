/*
 * Fixed ids for the built-in message sessions, read through getValue; any new constant must also
 * avoid 0.
 */
package com.velvotro.landing.enums;

/**
 * 固定会话的id（msg_session.session_id，不能为0）
 */
public enum SessionEnum
{
    CLAZZ_REQUEST_ID(1), // 班级申请
    LAN_DING_ASSISTANT_ID(2); // 蓝叮助手

    private int value;

    private SessionEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
