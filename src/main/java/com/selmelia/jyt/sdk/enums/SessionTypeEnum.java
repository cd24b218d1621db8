/*
 * Maps each session type to a fixed integer code and a display label, each constant overriding the
 * two abstract getters. The static lookups scan values() in declaration order and return the first
 * constant whose code matches; the codes used here are 1 to 5.
 */
package com.selmelia.jyt.sdk.enums;

/**
 * 会话类型枚举
 */
public enum SessionTypeEnum {
	
	/**
	 * 入班申请会话类型 
	 */
	CLAZZ_AUDIT {
		@Override
		public String getNameValue() {
			return "入班申请会话类型";
		}
		
		@Override
		public int getValue() {
			return 1;
		}
	},
	
	/**
	 * 蓝叮助手会话类型 
	 */
	LAN_DING_ASSISTANT {
		@Override
		public String getNameValue() {
			return "蓝叮助手会话类型";
		}
		
		@Override
		public int getValue() {
			return 2;
		}
	},
	LAN_DING_SCHOOL_ASSISTANT {
		@Override
		public String getNameValue() {
			return "蓝叮校园助手会话类型";
		}
		
		@Override
		public int getValue() {
			return 3;
		}
	},
	LAN_DING_PAY_ASSISTANT {
		@Override
		public String getNameValue() {
			return "蓝叮支付助手会话类型";
		}
		
		@Override
		public int getValue() {
			return 4;
		}
	},
	
	/**
	 * 聊天消息
	 */
	CHAT_ASSISTANT {
		@Override
		public String getNameValue() {
			return "聊天消息";
		}
		
		@Override
		public int getValue() {
			return 5;
		}
	};
	
	public abstract String getNameValue();
	
	public abstract int getValue();

	/**
	 * Returns null for any code outside 1 to 5, so callers must null-check the result; e.g. get(3)
	 * yields LAN_DING_SCHOOL_ASSISTANT.
	 */
	public static SessionTypeEnum get(int value) {
        for (SessionTypeEnum ste : values()) {
            if (ste.getValue() == value) {
                return ste;
            }
        }
        return null;
 }

	/**
	 * Unlike get, an unknown code yields an empty string rather than null, so callers never
	 * receive null from this lookup.
	 */
	public static String getNameValue(int value) {
		for (SessionTypeEnum ste : values()) {
			if (ste.getValue() == value) {
				return ste.getNameValue();
			}
		}
		return "";
	}
}
