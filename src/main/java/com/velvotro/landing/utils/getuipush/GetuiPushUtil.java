/*
 * Sends the server request that unbinds push for a user who logs out or whose password is no
 * longer valid. A map of common fields (device type, pversion, user id) gets puserId, channelId
 * and pushType added from one push channel. Each helper returns a new map with only those three
 * keys, so putAll never overwrites the common fields. The channel depends on the ROM type only
 * when AreaPackageConfig allows other push services. In every other case, including OPPO devices
 * without push support, the Getui client id is used.
 */
package com.velvotro.landing.utils.getuipush;

import android.content.Context;

import com.coloros.mcssdk.PushManager;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.enums.PushModuleEnum;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.OSUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public class GetuiPushUtil {

	//用户退出登录或者密码失效退出接口
	public static void unBindPush(Context context,LoginedUser loginedUser,PreferenceModel preferenceModel){
		BaseHttpTask unBindTask = new BaseHttpTask(context, false, true);
		// The endpoint is the user's configured open URL plus a fixed path, so the site config
		// must be non-null.
		String httpUrl = loginedUser.getWebsiteConfig().getOpenUrl() + "/push/unBind.htm";
		Params params = new Params(httpUrl);
		// Holds the request body, separate from params, which carries only the URL.
		Params param = null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The device type is always sent as "1".
		map.put("deviceType", "1");
		map.put("pversion", AreaPackageConfig.getAppGetuiPversion());
		map.put("userId", loginedUser.getJytUserId());
		boolean isSupportOtherPush = AreaPackageConfig.isSupportOtherPush();
		if(isSupportOtherPush){
			// getRomType is called once per branch test, up to four times for a non-matching ROM.
			if (OSUtils.getRomType() == OSUtils.ROM_TYPE.MIUI) {//小米推送
				Map<String, String> unBindMap = unBindMiui(context,loginedUser);
				map.putAll(unBindMap);
			} else if (OSUtils.getRomType() == OSUtils.ROM_TYPE.EMUI) {//华为推送
				Map<String, String> unBindMap = unBindEmui(preferenceModel);
				map.putAll(unBindMap);
			} else if (OSUtils.getRomType() == OSUtils.ROM_TYPE.FLYME) {//魅族推送
				Map<String, String> unBindMap = unBindFlyme(context);
				map.putAll(unBindMap);
			} else if (OSUtils.getRomType() == OSUtils.ROM_TYPE.OPPO) {//oppo推送
				// OPPO unbinding runs only when the SDK reports support for this device; otherwise
				// it falls through to Getui.
				if (PushManager.isSupportPush(context.getApplicationContext())) {
					LogUtils.debug("tester", "OPPO推送解绑");
					// Any exception from unRegister is logged and swallowed, so the server request
					// is still sent.
					try {
						PushManager.getInstance().unRegister();
					} catch (Exception e) {
						LogUtils.error("IllegalArgumentException", "OPPO推送解绑失败");
						e.printStackTrace();
					}
					// Runs after unRegister, so the register id is read after unregistration.
					Map<String, String> unBindMap = unBindOppo(context);
					map.putAll(unBindMap);
				}else {
					Map<String, String> unBindMap = unBindGetui(context);
					map.putAll(unBindMap);
				}
			} else {//个推推送
				Map<String, String> unBindMap = unBindGetui(context);
				map.putAll(unBindMap);
			}
		}else {
            Map<String, String> unBindMap = unBindGetui(context);
            map.putAll(unBindMap);
		}
		param = new Params(map);
		// The URL Params and the body Params are passed in that order.
		unBindTask.execute(params, param);
	}


	private static Map<String, String> unBindMiui(Context context,LoginedUser loginedUser) {
		Map<String, String> unBindMap = new HashMap<String, String>();
		// puserId and channelId both carry the same registration id, as in every helper.
		unBindMap.put("puserId", MiPushClient.getRegId(context.getApplicationContext()));
		unBindMap.put("channelId", MiPushClient.getRegId(context.getApplicationContext()));
		unBindMap.put("pushType", String.valueOf(PushModuleEnum.XIAOMI.getValue()));
		// Removes the alias that was set to the user id.
		MiPushClient.unsetAlias(context.getApplicationContext(), loginedUser.getJytUserId(), null);
		return unBindMap;
	}

	private static Map<String, String> unBindEmui(PreferenceModel preferenceModel) {
		Map<String, String> unBindMap = new HashMap<String, String>();
		// Uses the token saved under "huawei_token"; if none was stored, an empty string is sent.
		unBindMap.put("puserId", preferenceModel.getString("huawei_token",""));
		unBindMap.put("channelId", preferenceModel.getString("huawei_token",""));
		// 不在日志中输出推送令牌
		LogUtils.debug("TAG","huaweiPushToken是:***");
		unBindMap.put("pushType", String.valueOf(PushModuleEnum.HUAWEI.getValue()));
		return unBindMap;
	}

	private static Map<String, String> unBindFlyme(Context context) {
		Map<String, String> unBindMap = new HashMap<String, String>();
		// Fully qualified because the OPPO PushManager already owns the imported name.
		unBindMap.put("puserId", com.meizu.cloud.pushsdk.PushManager.getPushId(context.getApplicationContext()));
		unBindMap.put("channelId", com.meizu.cloud.pushsdk.PushManager.getPushId(context.getApplicationContext()));
		unBindMap.put("pushType", String.valueOf(PushModuleEnum.MEIZU.getValue()));
		return unBindMap;
	}

	private static Map<String, String> unBindOppo(Context context) {
		Map<String, String> unBindMap = new HashMap<String, String>();
		unBindMap.put("puserId", PushManager.getInstance().getRegisterID());
		unBindMap.put("channelId", PushManager.getInstance().getRegisterID());
		unBindMap.put("pushType", String.valueOf(PushModuleEnum.OPPO.getValue()));
		return unBindMap;
	}

	private static Map<String, String> unBindGetui(Context context) {
		Map<String, String> unBindMap = new HashMap<String, String>();
		// Fully qualified for the same reason; this is the Getui client id.
		unBindMap.put("puserId", com.igexin.sdk.PushManager.getInstance().getClientid(context.getApplicationContext()));
		unBindMap.put("channelId", com.igexin.sdk.PushManager.getInstance().getClientid(context.getApplicationContext()));
		unBindMap.put("pushType", String.valueOf(PushModuleEnum.GETUI.getValue()));
		return unBindMap;
	}
}
