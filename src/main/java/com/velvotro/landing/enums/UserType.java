/*
 * Maps numeric user type codes 1 to 3 to constants, and any other number to UNKNOWN (-1);
 * getDescription and toString return a Chinese label chosen from the stored value.
 */
package com.velvotro.landing.enums;

/**
 * 用户类型
 */
public enum UserType
{

    STUDENT(1), // 学生
    TEACHER(2), // 教师
    PARENT(3), // 家长
    UNKNOWN(-1); // 未知类型

    private int value;

    /**
     * This overloads the compiler-generated valueOf(String); inputs such as 0, 4 or -1 all fall
     * through to UNKNOWN.
     */
    public static UserType valueOf(int userType)
    {
        switch(userType) {
        case 1:
            return STUDENT;
        case 2:
            return TEACHER;
        case 3:
            return PARENT;
        default:
            return UNKNOWN;
        }
    }

    /**
     * The string is parsed as a decimal int first, so null, empty or non-numeric text throws
     * NumberFormatException instead of yielding UNKNOWN.
     */
    public static UserType valueOfStr(String userTypeStr)
    {
        return valueOf(Integer.parseInt(userTypeStr));
    }

    private UserType(int type)
    {
        this.value = type;
    }

    public int getValue()
    {
        return value;
    }

    public String getDescription()
    {
        return toString();
    }

    @Override
    public String toString()
    {
        // Switching on the stored value sends UNKNOWN's -1 to the default label.
        switch(value) {
        case 1:
            return "学生";
        case 2:
            return "老师";
        case 3:
            return "家长";
        default:
            return "未知";
        }
    }

}
