/*
 * Commands passed between the main page and its fragments. Each has a fixed integer code from 1 to
 * 9 and a readable label, read through getValue and getNameValue. The codes are explicit, so
 * reordering the constants doesn't change them.
 */
package com.velvotro.landing.enums;

/**
 * 主页面与Fragment之间的命令
 */
public enum CommandEnum
{

    CHANGE_ACCOUNT(1, "切换账号"),
    REFRESH_MSG_TAB_BADGE(2, "刷新消息tab未读数"),
    REFRESH_USER_INFO(3, "刷新用户信息"),
    REFRESH_MSG_SESSION(4, "刷新消息会话"),
    MSG_FLOW_REFRESH(5, "刷新消息流"),
    SHOW_LOCAL_CLASS_LIST(6, "显示本地班级列表"),
    WEBVIEW_URL(7, "加载网页地址"),
    SOCKET_READY(8, "连接成功"),
    SOCKET_ERROR(9, "连接失败");

    private int value;

    private String nameValue;

    private CommandEnum(int value, String nameValue)
    {
        this.value = value;
        this.nameValue = nameValue;
    }

    public int getValue()
    {
        return value;
    }

    public String getNameValue()
    {
        return nameValue;
    }
}
