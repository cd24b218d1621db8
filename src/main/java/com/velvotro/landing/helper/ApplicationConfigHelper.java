/*
 * Holds static logging switches and stores the last logged-in user as JSON in preferences.
 * setProperties turns dev mode, debug and info logging on or off together and leaves the warn and
 * error switches as they are; every switch starts on. The save and load methods share one
 * preference key, round-tripping a LoginedUser through fastjson.
 */
package com.velvotro.landing.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

/**
 * 应用程序配置文件
 */
public abstract class ApplicationConfigHelper
{
	private static final String TAG = ApplicationConfigHelper.class.getSimpleName();

    /** 开发者进行软件（SDK等）开发调试时使用 */
    private static boolean devMode = true;

    /** 允许打印Debug日志 */
    private static boolean allowD = true;

    /** 允许打印Info日志 */
    private static boolean allowI = true;

    /** 允许打印Warn日志 */
    private static boolean allowW = true;

    /** 允许打印Error日志 */
    private static boolean allowE = true;

	public static boolean isDevMode()
	{
		return devMode;
	}

    public static boolean isAllowD() {
        return allowD;
    }

    public static boolean isAllowI() {
        return allowI;
    }

    public static boolean isAllowW() {
        return allowW;
    }

    public static boolean isAllowE() {
        return allowE;
    }

	/**
	 * With false, allowW and allowE stay true, so warnings and errors are still allowed.
	 */
	public static void setProperties(boolean isDebugOpen) {
		if (isDebugOpen) {
			devMode = true;
			allowD = true;
			allowI = true;
		} else {
			devMode = false;
			allowD = false;
			allowI = false;
		}

		LogUtils.debug(TAG, "devMode：" + devMode + "，allowD：" + allowD + "，allowI：" + allowI + "，allowW：" + allowW + "，allowE：" + allowE);
	}

	/**
	 * 获取最后一次登录信息
	 * @return
	 */
	public static LoginedUser getLastLoginedUserInfo(){
		PreferenceModel preferenceModel = PreferenceModel.instance(AppApplication.getContext());
		// A missing key yields "{}", which parses to a LoginedUser with default fields rather than
		// null.
		String temp = (String) preferenceModel.getSystemProperties("weike.last.login.user.info", "{}", Types.STRING);
		LogUtils.debug("preferenceModel", "getLastLoginedUserInfo："+temp);
		LoginedUser loginedUser = JSON.parseObject(temp, LoginedUser.class);
		return loginedUser;
	}
	
	/**
	 * 保存最后一次登录信息
	 * @param loginedUser
	 */
	public static void setLastLoginUserInfo(LoginedUser loginedUser){
		PreferenceModel preferenceModel = PreferenceModel.instance(AppApplication.getContext());

		// DisableCircularReferenceDetect writes repeated object references in full instead of
		// "$ref" placeholders, so the stored JSON holds each object's fields directly.
		String jsonString = JSON.toJSONString(loginedUser, SerializerFeature.DisableCircularReferenceDetect);
		preferenceModel.saveSystemProperties("weike.last.login.user.info", jsonString,
				Types.STRING);
		LogUtils.debug("preferenceModel", "setLastLoginUserInfo："+jsonString);
	}

}
