/*
 * Numeric ids of the push channels; GetuiIntentService passes GETUI's value, 1, to
 * PushHelper.bindPush.
 */
package com.selmelia.jyt.sdk.enums;

/**
 * 推送渠道, sent as pushType when binding
 */
public enum PushTypeEnum {
    GETUI(1), XIAOMI(2), HUAWEI(3), MEIZU(4), OPPO(5), VIVO(6);

    private final int value;

    PushTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
