package com.velvotro.landing.enums;

/**
 * 应用类型，由资源areaType决定
 */
public enum AreaTypeEnum
{

    LANDING("landing", "蓝叮", "");

    private String areaType;

    private String nameValue;

    /** 版权起始年份，为空时取当前年份 */
    private String appStartYear;

    /**
     * 未知的areaType按LANDING处理
     */
    public static AreaTypeEnum getAreaType(String areaType)
    {
        for (AreaTypeEnum type : values()) {
            // equals is called on the constant's own string, so a null areaType matches nothing
            // and ends in LANDING instead of throwing.
            if (type.areaType.equals(areaType)) {
                return type;
            }
        }
        return LANDING;
    }

    private AreaTypeEnum(String areaType, String nameValue, String appStartYear)
    {
        this.areaType = areaType;
        this.nameValue = nameValue;
        this.appStartYear = appStartYear;
    }

    public String getNameValue()
    {
        return nameValue;
    }

    public String getAppStartYear()
    {
        return appStartYear;
    }
}
