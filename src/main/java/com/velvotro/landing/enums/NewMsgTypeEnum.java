/*
 * New-message kinds keyed by integer; -1 through 3 are used both as the broadcast value and, for
 * some, as the session type.
 */
package com.velvotro.landing.enums;

/**
 * 新消息类型：广播new_msg的值，以及消息会话类型（msg_session.session_type）
 */
public enum NewMsgTypeEnum
{
    REFRESH_SESSION(-1), // 刷新消息会话
    CLAZZ_REQUEST(0), // 班级申请会话
    REFRESH_MSG_FLOW(1), // 刷新消息流
    REFRESH_CLAZZ_LIST(2), // 刷新班级列表
    LAN_DING_ASSISTANT(3); // 蓝叮助手会话

    private int value;

    private NewMsgTypeEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
