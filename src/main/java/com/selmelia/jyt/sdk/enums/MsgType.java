/*
 * Message kinds are numbered 1 to 6 and read through getValue, which is the ordinal plus one.
 */
package com.selmelia.jyt.sdk.enums;

/**
 * 消息类型, as extJson.msgType of a chat message
 */
public enum MsgType {
    TEXT(1), IMAGE(2), VOICE(3), FILE(4), NOTICE(5), CANCEL(6);

    private final int value;

    MsgType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
