/*
 * Lists the bottom tabs, each constant overriding two abstract methods to supply a short lowercase
 * code string and a Chinese display label; callers read both through getCode() and getNameValue(),
 * since the enum has no constructor fields.
 */
package com.velvotro.landing.enums;

/**
 * 底部Tab对象
 */
public enum TabCodeEnum {
    
    // 教师班级
    BAN_JI
    {
        // Each constant is its own anonymous subclass, so a new constant must override both
        // abstract methods or the enum will not compile.
        public String getCode()
        {
            return "banji";
        }
        
        public String getNameValue()
        {
            return "教师班级";
        }
    },
    // java使用子类去重写父类抽象方法
    PAY_YI_PAI
    {
        // Look tabs up by getCode(); name() gives the constant identifier, and here it does not
        // match the code string "paiyipai".
        public String getCode()
        {
            return "paiyipai";
        }
        
        public String getNameValue()
        {
            return "拍一拍";
        }
    },
    XIAO_XI
    {
        public String getCode()
        {
            return "xiaoxi";
        }
        
        public String getNameValue()
        {
            return "消息";
        }
    },
    WO_DE
    {
        public String getCode()
        {
            return "wode";
        }
        
        public String getNameValue()
        {
            return "我的";
        }
    },
    // 消息流
    XIAO_XI_LIU
        {
            public String getCode()
            {
                return "xiaoxiliu";
            }
            
            public String getNameValue()
            {
                return "消息流";
            }
        },
    // 网页
    WANG_YE
        {
            public String getCode()
            {
                return "wangye";
            }
            
            public String getNameValue()
            {
                return "网页";
            }
        };
    
    /**
     * 
     * @return the code
     */
    public abstract String getCode();
    
    /**
     * 
     * @return the name
     */
    public abstract String getNameValue();
}
