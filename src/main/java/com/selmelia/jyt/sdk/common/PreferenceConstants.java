/*
 * Holds the preference key names for stored settings and builds the key under which the badge
 * count is kept.
 */
package com.selmelia.jyt.sdk.common;

public class PreferenceConstants {

	public static final String HUAWEI_TOKEN = "huawei_token";
	public static final String QI_NIU_TOKEN = "qi_niu_token";
	public static final String ENV_CONFIG = "env_configs";
	public static final String CHANNEL_LIST_VERSION = "channel.list.version";
	public static final String BADGE_COUNT = "badge_count";
	public static final String MIUI_BADGE_COUNT = "miui_badge_count_";
	public static final String UNIQUE_KEY = "unique_key";
	public final static String SP_DEVICES_ID = "sp.device.id";
	public final static String TAKE_PIC_TEMP_URL = "take.pic.temp.url";

	/**
	 * 获取Badge标识
	 * 1. miui，返回的miui_badge_count_+unique_key
	 * 2.非miui，返回badge_count
	 */
	public static final String getBadgeCount(String unique_key,boolean isMiui){
		// On MIUI the key is per unique_key, so "abc" gives "miui_badge_count_abc", and a null key
		// falls back to the bare prefix; on any other system every caller shares "badge_count".
		if(isMiui){
			if(unique_key==null){
				return MIUI_BADGE_COUNT;
			}
			return MIUI_BADGE_COUNT + unique_key;
		}else{
			return BADGE_COUNT;
		}
	}
}
