/*
 * Parent-to-student relation with an integer code and a display label. The static valueOf(int)
 * overloads the generated valueOf(String).
 */
package com.velvotro.landing.enums;

/**
 * 家长与学生的关系
 */
public enum RelationEnum
{

    FATHER(1, "爸爸"),
    MOTHER(2, "妈妈"),
    OTHER(3, "家长");

    private int value;

    private String description;

    /**
     * 其它关系按OTHER处理
     */
    public static RelationEnum valueOf(int value)
    {
        // Scans all three constants; a code such as 0 or 4 matches none and yields OTHER, never
        // null.
        for (RelationEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OTHER;
    }

    private RelationEnum(int value, String description)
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
