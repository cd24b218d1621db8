/*
 * Kinds of class-circle posts with their integer codes; numbering starts at 2, and getValue
 * returns the code.
 */
package com.velvotro.landing.enums;

/**
 * 班级圈消息类型
 */
public enum ShareTypeEnum
{
    NOTICE(2), // 通知
    HOME_WORK(3), // 作业
    ELEGANCE(4), // 班级风采
    EXPRESSION(5), // 表现点评
    GRADE(6); // 成绩

    private int value;

    private ShareTypeEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
