/*
 * Exam kinds submitted with scores, given as the examType integer plus a description; codes run 1
 * to 3.
 */
package com.velvotro.landing.enums;

/**
 * 考试类型（提交成绩时的examType）
 */
public enum ExamTypeEnum
{
    SINGLESUB(1, "单科"),
    MULTISUB(2, "多科"),
    SINGLESUBQUE(3, "单科分题型");

    private int value;

    private String description;

    private ExamTypeEnum(int value, String description)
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
