/*
 * Holds string key constants for stored settings, plus getBadgeCount, which builds the key for a
 * badge count depending on the launcher type and account.
 */
package com.velvotro.landing.common;

public class PreferenceConstants {

	/**
	 * 设备ID,即手机IMEI值
	 */
	public static final String SP_DEVICES_ID = "sp.device.id";

	public static final String EXCEL_PATH = "excel.path";
	
	public static final String SELECTED_REGION = "landing.selectedRegion";

	/**
	 * 上次请求获取频道列表的时间
	 */
	public static final String LAST_REQUEST_CHANNEL_TIME = "last.request.channel.time";

	/**
	 * 上次获取的频道列表的版本
	 */
	public static final String CHANNEL_LIST_VERSION = "channel.list.version";

	/**
	 * 最近登录的用户
	 */
	public static final String LAST_LOGIN_USER_INFO = "weike.last.login.user.info";


	/**
	 * 拍摄后图片的缓存地址
	 */
	public static final String TAKE_PIC_TEMP_URL = "take.pic.temp.url";


	/**
	 * 微信登录APP_ID
	 */
	public static final String WX_LOGIN_APP_ID = "wx_login_app_id";

	/**
	 * 微信登录SECRET_ID
	 */
	public static final String WX_LOGIN_SECRET_ID = "wx_login_secret_id";

	public static final String IS_DEBUG_OPEN = "isDebugOpen";
	
	public static final String IS_REGIN_FIRST="isReginFirst";
	/* 学期评分列表删除指导 */
	public static final String SCORE_DELETE_GUIDE = "score_delete_guide";

	/*===============================角标信息======================================*/
	/*角标数量*/
	public static final String BADGE_COUNT = "badge_count";
	/*不同账号的角标标识*/
	public static final String UNIQUE_KEY = "unique_key";
	/*小米角标*/
	public static final String MIUI_BADGE_COUNT = "miui_badge_count_";
	/*华为token*/
	public static final String HUAWEI_TOKEN = "huawei_token";

	public static final String SHOW_CHANGE_NAME_TIP = "show_change_name_tip";

	public static final String STATIC_DOMAIN = "static_domain";

	/*"BADGE_COUNT" 登录的账号ID*/
	public static final String getBadgeCount(String uniqueKey, boolean isMiui){
		// On MIUI the key is made per account. For example, uniqueKey "42" gives
		// "miui_badge_count_42", so each account keeps its own count.
		if(isMiui){
			// A null key falls back to the bare prefix "miui_badge_count_".
			if(uniqueKey == null){
				return MIUI_BADGE_COUNT;
			}
			return MIUI_BADGE_COUNT + uniqueKey;
		}else {
			// Every other launcher shares the single BADGE_COUNT key, and uniqueKey is ignored.
			return BADGE_COUNT;
		}
	}

	/**
	 * 微信登录方式，0表示从SDK发起微信登录，1表示从微信授权页面登录
 	 */
	public static final String WE_CHAT_LOGIN_TYPE = "we_chat_login_type";
}
