/*
 * Categories of a performance review, each with an integer code and a display description.
 */
package com.velvotro.landing.enums;

/**
 * 表现点评的参评类型
 */
public enum PerformanceTypeEnum
{

    HOMEWORK(1, "作业考核"),
    CLASSROOM(2, "课堂表现"),
    SIGNIN(3, "日常签到"),
    OTHER(4, "其他");

    private int value;

    private String description;

    /**
     * 未知的类型按OTHER处理
     */
    public static PerformanceTypeEnum valueOf(int value)
    {
        // Linear scan over the four constants; a code such as 0 or 9 matches none and falls
        // through to OTHER, so callers always get a non-null type.
        for (PerformanceTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OTHER;
    }

    private PerformanceTypeEnum(int value, String description)
    {
        this.value = value;
        this.description = description;
    }

    public int getValue()
    {
        return value;
    }

    public String getDescription()
    {
        return description;
    }
}
