/*
 * Maps the numeric chat type to SINGLE (0) or GROUP (1), each with a display name.
 */
package com.selmelia.jyt.sdk.enums;

/**
 * 聊天类型
 */
public enum ChatTypeEnum {
    SINGLE(0, "单聊"), GROUP(1, "群聊");

    private final int value;
    private final String description;

    ChatTypeEnum(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    /** The name of a chat type value; "" for an unknown one. */
    public static String getDescription(int value) {
        // Scans the two constants in order; a value such as 2 matches neither and falls through to
        // the empty string.
        for (ChatTypeEnum type : values()) {
            if (type.value == value) {
                return type.description;
            }
        }
        return "";
    }
}
