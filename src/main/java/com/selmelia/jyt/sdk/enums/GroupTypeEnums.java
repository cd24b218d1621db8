/*
 * Names the numeric group type values, compared through getValue; only ADDRESS (1) is defined.
 */
package com.selmelia.jyt.sdk.enums;

/**
 * 群类型, as mpGroup.groupType
 */
public enum GroupTypeEnums {
    /** 通讯录群: made from an address book, its name is not changed in the chat */
    ADDRESS(1);

    private final int value;

    GroupTypeEnums(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
