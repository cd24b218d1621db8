/*
 * Registers the device with one push channel, chosen from the ROM type that
 * AppConstants.getRomType() reports, and reports that channel's device id to the server together
 * with the logged-in user id from JytUserHelper.curJytId. registerPush starts the vendor client.
 * bindPush posts the id to /push/bind.htm and sets a vendor alias only after the server succeeds.
 * unBindPush posts the same id fields to /push/unBind.htm. The isSupport methods pick the branch
 * in all three, with the igexin client as the final fallback, so exactly one channel path runs per
 * call.
 */
package com.selmelia.jyt.sdk.helper;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.meizu.cloud.pushsdk.PushManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jyt.sdk.enums.PushTypeEnum;
import com.selmelia.jyt.sdk.getui.GetuiIntentService;
import com.selmelia.jyt.sdk.getui.GetuiPushService;
import com.selmelia.jyt.sdk.oppo.OppoPushCallBack;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.common.AppConstants;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Params;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.helper.ApplicationConfigHelper;
import com.selmelia.jyt.tool.interfaces.AsyncTaskDataCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.OSUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public class PushHelper {

	/**
	 * Tag for every LogUtils call in this class except the error logged when OPPO unRegister
	 * throws.
	 */
	private final static String TAG = "PushHelper";

	/**
	 * 推送注册
	 * 
	 * @param context
	 */
	public static void registerPush(final Context context) {
		// A null context or a finishing Activity makes the call a silent no-op; bindPush and
		// huaweiOnDestroy open with the same guard.
		if (context == null) {
			return;
		}

		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		LogUtils.debug(TAG, "当前系统：" + AppConstants.getRomType().getName());
		if (isSupportHuawei()) {
			// 华为手机
			if (context instanceof Activity) {
				// HMSAgent.init needs an Activity, so with an Application or Service context init
				// is skipped but getToken is still requested.
				HMSAgent.init((Activity) context);
			}
			HMSAgent.Push.getToken(new GetTokenHandler() {
				@Override
				public void onResult(int rst) {
					// Only the result code is logged; no token is read or stored in this callback.
					LogUtils.debug(TAG, "HMS get token end 结果码:" + rst);
				}
			});
		} else if (isSupportXiaomi()) {
			// 小米手机
			MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
			// MiPush log output is routed into LogUtils only in dev mode; otherwise no logger is
			// set here.
			if (ApplicationConfigHelper.isDevMode()) {
				Logger.setLogger(context, new LoggerInterface() {
					@Override
					public void setTag(String tag) {
					}

					@Override
					public void log(String content, Throwable t) {
						LogUtils.debug(TAG, content, t);
					}

					@Override
					public void log(String content) {
						LogUtils.debug(TAG, content);
					}
				});
			}
		} else if (isSupportMeizu()) {
			// 魅族手机
			PushManager.register(JytApplication.getContext(), "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
		} else if (isSupportOppo(context)) {
			// OPPO手机
			OppoPushCallBack opCallBack = new OppoPushCallBack(context);
			// The registration outcome goes to OppoPushCallBack, which is built with the caller's
			// context rather than the application context used for register.
			com.coloros.mcssdk.PushManager.getInstance().register(JytApplication.getContext(), "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET",
					opCallBack);
		} else if (isSupportVivo(context)) {
			// VIVO手机
			PushClient.getInstance(JytApplication.getContext()).initialize();
			// initialize runs before turnOnPush, and both use the PushClient obtained from the
			// application context.
			PushClient.getInstance(JytApplication.getContext()).turnOnPush(new IPushActionListener() {
				@Override
				public void onStateChanged(int state) {
					// 打开推送的回调，成功后绑定推送
					if (state != 0) {
						// Any non-zero state counts as failure, and nothing is bound.
						LogUtils.debug(TAG, "vivo打开推送失败，错误码：" + state);
					} else {
						LogUtils.debug(TAG, "vivo打开推送成功");
						// On state 0 the registration id is read and bound at once, with a null
						// callback, so the outcome is only logged by bindPush.
						String regId = PushClient.getInstance(JytApplication.getContext()).getRegId();
						bindPush(context, regId, PushTypeEnum.VIVO.getValue(), null);
					}
				}
			});
		} else {
			// 其他手机
			// 个推消息推送初始化
			com.igexin.sdk.PushManager.getInstance().initialize(JytApplication.getContext(), GetuiPushService.class);
			// GetuiIntentService is registered to receive igexin intents after initialize has
			// started GetuiPushService.
			com.igexin.sdk.PushManager.getInstance().registerPushIntentService(JytApplication.getContext(), GetuiIntentService.class);
		}
	}

	/**
	 * 绑定推送
	 */
	public static void bindPush(final Context context, final CommonCallback callback) {
		if (context == null) {
			return;
		}
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		String uniqueId = "";
		int pushType;
		// 此处只处理小米/魅族/个推推送
		if (isSupportHuawei() || isSupportOppo(context) || isSupportVivo(context)) {
			// Huawei, OPPO and vivo are not bound from this method; vivo binds from the turnOnPush
			// callback in registerPush. The method returns here without calling callback.
			return;
		} else if (isSupportXiaomi()) {
			// 小米手机
			uniqueId = MiPushClient.getRegId(context.getApplicationContext());
			pushType = PushTypeEnum.XIAOMI.getValue();
		} else if (isSupportMeizu()) {
			uniqueId = PushManager.getPushId(context.getApplicationContext());
			pushType = PushTypeEnum.MEIZU.getValue();
		} else {
			uniqueId = com.igexin.sdk.PushManager.getInstance().getClientid(context.getApplicationContext());
			pushType = PushTypeEnum.GETUI.getValue();
		}

		bindPush(context, uniqueId, pushType, callback);
	}

	/**
	 * 绑定推送
	 */
	public static void bindPush(final Context context, final String uniqueId, final int pushType, final CommonCallback callback) {
		if (context == null) {
			return;
		}
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		// The id is captured in a final local so the alias set after the request uses the same
		// user that was sent, even if curJytId changes in the meantime.
		final String jytId = JytUserHelper.curJytId;
		// An empty user id ends the call with only a log line; unlike the empty uniqueId case
		// below, callback is never notified.
		if (Validators.isEmpty(jytId)) {
			LogUtils.debug(TAG, "bindPush绑定失败，当前登录用户教育通id为空");
			return;
		}

		if (Validators.isEmpty(uniqueId)) {
			String msg = "bindPush绑定失败，uniqueId为空";
			LogUtils.debug(TAG, msg);
			if (callback != null) {
				callback.onFailed(new Results(false, msg, null));
			}
			return;
		}

		BaseHttpTask asyncTask = new BaseHttpTask(context, false, 1);
		asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results results) {
				LogUtils.debug(TAG, "bindPush绑定成功!");
				// 小米推送需要设置userid
				if (PushTypeEnum.XIAOMI.getValue() == pushType) {
					MiPushClient.setAlias(JytApplication.getContext(), jytId, null);
				} else if (PushTypeEnum.MEIZU.getValue() == pushType) {
					// 魅族推送设置alias
					PushManager.subScribeAlias(JytApplication.getContext(), "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY",
							PushManager.getPushId(JytApplication.getContext()), jytId);
				} else if (PushTypeEnum.GETUI.getValue() == pushType) {
					//个推绑定别名
					com.igexin.sdk.PushManager.getInstance().bindAlias(JytApplication.getContext(), jytId);
				}
				// callback.onSuccess runs after the alias call has been issued, not after the
				// vendor confirms it.
				if (callback != null) {
					callback.onSuccess(results);
				}
			}
		});

		asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				LogUtils.debug(TAG, "bindPush绑定失败!");
				if (callback != null) {
					callback.onFailed(results);
				}
			}
		});

		// The response body is not turned into an object here, because dataCallback returns null.
		asyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jo) throws JSONException {
				return null;
			}
		});

		String url = JytEnvConfigs.getInstance().getOpen() + "/push/bind.htm";
		Params p = new Params(url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceType", AppConstants.deviceType);
		// The same id fills both puserId and channelId; pushType is sent as the enum value in
		// decimal, so a value of 2 becomes "2".
		params.put("puserId", uniqueId);
		params.put("channelId", uniqueId);
		params.put("pversion", "landing");
		params.put("pushType", String.valueOf(pushType));
		params.put("userId", jytId);
		asyncTask.execute(p, new Params(params));
	}

	/**
	 * 解绑推送
	 */
	public static void unBindPush(final Context context, final CommonCallback callback) {
		// Unlike bindPush, this method has no null or finishing check, and an empty curJytId is
		// still sent as userId.
		final String jytId = JytUserHelper.curJytId;

		BaseHttpTask asyncTask = new BaseHttpTask(context, false, 1);
		asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results results) {
				if (callback != null) {
					callback.onSuccess(results);
				}
			}
		});

		asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				if (callback != null) {
					callback.onFailed(results);
				}
			}
		});

		String url = JytEnvConfigs.getInstance().getOpen() + "/push/unBind.htm";
		Params p = new Params(url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceType", AppConstants.deviceType);
		params.put("pversion", "landing");
		params.put("userId", jytId);
		//根据手机类型获取
		if (isSupportXiaomi()) {
			params.putAll(unBindMiui(context));
		} else if (isSupportHuawei()) {
			params.putAll(unBindEmui());
		} else if (isSupportMeizu()) {
			params.putAll(unBindFlyme(context));
		} else if (isSupportOppo(context)) {
			LogUtils.debug(TAG, "OPPO推送解绑");
			try {
				// unRegister runs before unBindOppo reads getRegisterID. Any exception is logged
				// and swallowed, so the server request is still sent.
				com.coloros.mcssdk.PushManager.getInstance().unRegister();
			} catch (Exception e) {
				LogUtils.error("IllegalArgumentException", "OPPO推送解绑失败");
				e.printStackTrace();
			}
			params.putAll(unBindOppo());
		} else if (isSupportVivo(context)) {
			LogUtils.debug(TAG, "VIVO推送解绑");
			try {
				// turnOffPush reports through its listener later, while unBindVivo reads the
				// registration id right after this call returns.
				PushClient.getInstance(context.getApplicationContext()).turnOffPush(new IPushActionListener() {
					@Override
					public void onStateChanged(int state) {
						if (state != 0) {
							LogUtils.debug(TAG, "VIVO关闭推送失败，错误码：" + state);
						} else {
							LogUtils.debug(TAG, "VIVO关闭推送成功");
						}
					}
				});
			} catch (Exception e) {
				LogUtils.error(TAG, "VIVO推送解绑失败");
				e.printStackTrace();
			}
			params.putAll(unBindVivo(context));
		} else {
			params.putAll(unBindGetui(context));
		}
		asyncTask.execute(p, new Params(params));
	}

	/**
	 * 小米推送解绑参数
	 **/
	private static Map<String, String> unBindMiui(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		// If no registration id exists, puserId and channelId carry the same missing value.
		params.put("puserId", MiPushClient.getRegId(context.getApplicationContext()));
		params.put("channelId", MiPushClient.getRegId(context.getApplicationContext()));
		params.put("pushType", String.valueOf(PushTypeEnum.XIAOMI.getValue()));
		//取消小米别名
		MiPushClient.unsetAlias(context.getApplicationContext(), JytUserHelper.curJytId, null);

		return params;
	}

	/**
	 * 华为推送解绑
	 **/
	private static Map<String, String> unBindEmui() {
		PreferenceModel settings = PreferenceModel.instance(JytApplication.getContext());

		Map<String, String> params = new HashMap<String, String>();
		// The token is read from the "huawei_token" preference key; if nothing is stored, "" is
		// sent in both fields.
		params.put("puserId", settings.getString("huawei_token", ""));
		params.put("channelId", settings.getString("huawei_token", ""));
		LogUtils.debug(TAG, "huaweiPushToken是:" + settings.getString("huawei_token", ""));
		params.put("pushType", String.valueOf(PushTypeEnum.HUAWEI.getValue()));

		return params;
	}

	/**
	 * 魅族推送解绑
	 **/
	private static Map<String, String> unBindFlyme(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("puserId", PushManager.getPushId(context.getApplicationContext()));
		params.put("channelId", PushManager.getPushId(context.getApplicationContext()));
		params.put("pushType", String.valueOf(PushTypeEnum.MEIZU.getValue()));

		return params;
	}

	/**
	 * OPPO推送解绑
	 **/
	private static Map<String, String> unBindOppo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("puserId", com.coloros.mcssdk.PushManager.getInstance().getRegisterID());
		params.put("channelId", com.coloros.mcssdk.PushManager.getInstance().getRegisterID());
		params.put("pushType", String.valueOf(PushTypeEnum.OPPO.getValue()));

		return params;
	}

	/**
	 * VIVO推送解绑
	 **/
	private static Map<String, String> unBindVivo(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("puserId", PushClient.getInstance(context.getApplicationContext()).getRegId());
		params.put("channelId", PushClient.getInstance(context.getApplicationContext()).getRegId());
		params.put("pushType", String.valueOf(PushTypeEnum.VIVO.getValue()));

		return params;
	}

	/**
	 * 个推推送解绑
	 **/
	private static Map<String, String> unBindGetui(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("puserId", com.igexin.sdk.PushManager.getInstance().getClientid(context.getApplicationContext()));
		params.put("channelId", com.igexin.sdk.PushManager.getInstance().getClientid(context.getApplicationContext()));
		params.put("pushType", String.valueOf(PushTypeEnum.GETUI.getValue()));

		return params;
	}

	/**
	 * 销毁华为推送
	 * */
	public static void huaweiOnDestroy(Context context) {
		if (context == null) {
			return;
		}
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		if (isSupportHuawei()) {
			try {
				// Any exception from HMSAgent.destroy is printed and swallowed, and nothing
				// happens on non-EMUI devices.
				HMSAgent.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 是否是小米 */
	public static boolean isSupportXiaomi() {
		// The result depends only on the ROM type, read anew on each call.
		if (AppConstants.getRomType() == OSUtils.ROM_TYPE.MIUI) {
			return true;
		}

		return false;
	}

	/** 是否是华为 */
	public static boolean isSupportHuawei() {
		if (AppConstants.getRomType() == OSUtils.ROM_TYPE.EMUI) {
			return true;
		}

		return false;
	}

	/** 是否是魅族 */
	public static boolean isSupportMeizu() {
		if (AppConstants.getRomType() == OSUtils.ROM_TYPE.FLYME) {
			return true;
		}
		return false;
	}

	/** 是否是OPPO */
	public static boolean isSupportOppo(Context context) {
		// Both the ROM type and the SDK's isSupportPush must agree, and context must be non-null
		// because getApplicationContext is called on it.
		if (AppConstants.getRomType() == OSUtils.ROM_TYPE.OPPO && com.coloros.mcssdk.PushManager.isSupportPush(context.getApplicationContext())) {
			return true;
		}
		return false;
	}

	/** 是否是ViVO */
	public static boolean isSupportVivo(Context context) {
		// Returns false for every context, so each vivo branch in this class is skipped and such
		// devices fall through to the next check.
		return false;
	}
}
