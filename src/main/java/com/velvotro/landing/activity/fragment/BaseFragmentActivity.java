/*
 * Base activity for fragment screens that holds the shared login session and the messaging link.
 * onCreate registers the activity with ActivityManager and prepares a ServiceConnection that keeps
 * the MsgClientService once it is bound; sendForResp sends through that service and waits for a
 * reply. The logged-in user and NoticeDB are static, so all instances share them. The user is
 * loaded lazily from ApplicationConfigHelper or replaced by setLoginedUser, and NoticeDB is
 * rebuilt for that user after updateNoticeDB clears it. The class also adds transition animations,
 * analytics lifecycle calls, URL parameter helpers, a system-version check and the logout
 * sequence.
 */
package com.velvotro.landing.activity.fragment;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.LoginActivity;
import com.velvotro.landing.activity.fragment.call.CallFragmentActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.LoginUserDaoAdapter;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.model.ActivityManager;
import com.velvotro.landing.model.WebsiteConfigModel;
import com.velvotro.landing.service.MsgClientService;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.CacheUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.getuipush.GetuiPushUtil;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.socketserver.message.common.AbstractMessage;

public class BaseFragmentActivity extends CallFragmentActivity {
	private static final String TAG = BaseFragmentActivity.class.getSimpleName();
	/** 当前登录用户 */
	private static volatile LoginedUser loginedUser;
	/**
	 * Shared by all instances and keyed by the user id and type at the time it is built;
	 * updateNoticeDB nulls it so the next getNoticeDB opens one for the current user.
	 */
	private static NoticeDB noticeDB;
	private NotificationManager notificationMgr;
	protected Handler handler = new Handler();
	protected ServiceConnection serviceConnection;
	/**
	 * When true, onDestroy unbinds serviceConnection; subclasses can set it to false to skip that
	 * step.
	 */
	protected boolean isNeedUnBind = true;
	protected static volatile boolean runInBackground = false;
	private MsgClientService msgClientService;
	private PreferenceModel preferenceModel;
	private WebsiteConfigModel websiteConfigModel;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the back key is consumed, and it goes to onBackPress so subclasses can override it;
		// other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPress();

			flag = true;
		}
		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this);
		// msgClientService stays null until a bind with this connection returns a
		// MsgClientService.MBinder; any other binder is ignored.
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				msgClientService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (service instanceof MsgClientService.MBinder) {
					MsgClientService.MBinder mbinder = (MsgClientService.MBinder) service;
					msgClientService = mbinder.getService();

				}

			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unbinding happens first, then the activity is removed from ActivityManager, then super
		// runs.
		if (isNeedUnBind) {
			unbindService(serviceConnection);
		}
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// 界面切换动画
		overridePendingTransition(R.anim.activity_out, R.anim.activity_out_reset);
	}

	@Override
	public void finish() {
		super.finish();
		// 界面切换动画
		overridePendingTransition(R.anim.activity_in, R.anim.activity_in_reset);

	}

	protected void onBackPress() {
		finish();
	}

	/**
	 * 获取noticedb
	 */
	protected NoticeDB getNoticeDB() {
		// Built lazily from the current user's id and user type, so a logged-in user must be
		// available when this is first called.
		if (noticeDB == null) {
			noticeDB = new NoticeDB(this, String.valueOf(getLoginedUser().getLdUserId()), getLoginedUser().getUserType().getValue());
		}
		return noticeDB;
	}

	/**
	 * 更新noticedb
	 */
	public static void updateNoticeDB() {
		noticeDB = null;
	}

	/**
	 * 获取preferenceModel
	 */
	protected PreferenceModel getPreferenceModel() {
		if (preferenceModel == null) {
			// Uses the application context, so the model holds no reference to this activity.
			preferenceModel = PreferenceModel.instance(AppApplication.getContext());
		}
		return preferenceModel;
	}

	protected WebsiteConfigModel getWebsiteConfigModel() {
		if (websiteConfigModel == null) {
			websiteConfigModel = new WebsiteConfigModel(this);
		}
		return websiteConfigModel;
	}

	/**
	 * 获取通知管理器
	 */
	protected NotificationManager getNotificationManager() {
		if (notificationMgr == null) {
			notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationMgr;
	}
	
	/**
	 * 清除所有通知
	 */
	protected void cancelAllNotification(){
		try {
			getNotificationManager().cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//判断是否为小米手机，小米手机的通知需要清除
		if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
			MiPushClient.clearNotification(this);
		}
	}
	
	/**
	 * 获取登录的用户信息
	 */
	protected LoginedUser getLoginedUser() {
		// Loads lazily from the stored last-logged-in user; because the field is static, the first
		// activity that asks loads it for all of them.
		if (loginedUser == null) {
			loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
		}
		return loginedUser;
	}

	public static void setLoginedUser(LoginedUser loginedUser) {
		BaseFragmentActivity.loginedUser = loginedUser;
	}

	protected Map<String, String> getWebViewHeader() {
		return BaseActivityUtils.getWebViewHeader(getLoginedUser());
	}

	/**
	 * 从classloader 中获取图片转化成Drawable
	 * 按 320 的密度解析图片
	 */
	protected Drawable getDrawable(String path) {
		InputStream is = this.getClassLoader().getResourceAsStream(path);
		TypedValue value = new TypedValue();
		value.density = 320;
		Drawable d = Drawable.createFromResourceStream(getResources(), value, is, "", null);
		return d;

	}

	/**
	 * 为url拼接上参数
	 * 
	 * @param url
	 *            地址
	 */
	protected String appendParam(String url, String key, String param) {
		String appendUrl = url;
		// Picks the separator by whether a query string already exists:
		// appendParam("a.htm","k","v") gives "a.htm?k=v", and a second call with "n","1" gives
		// "a.htm?k=v&n=1". Keys and values are appended as given, without URL encoding.
		if (!appendUrl.contains("?")) {
			appendUrl += "?";
		} else {
			appendUrl += "&";
		}
		appendUrl += (key + "=" + param);
		return appendUrl;
	}
	
	protected String appendParams(String url, Map<String, String> paramMap) {
		String appendUrl = url;
		// A null or empty url gives an empty string, and a null or empty map gives the url
		// unchanged; otherwise entries are added in the map's iteration order.
		if(Validators.isEmpty(appendUrl)) {
			return "";
		}
		
		if(paramMap == null || paramMap.isEmpty()) {
			return appendUrl;
		}
		
		for(Map.Entry<String, String> entry : paramMap.entrySet()) {
			appendUrl = appendParam(appendUrl, entry.getKey(), entry.getValue());
		}
		return appendUrl;
	}

	protected boolean isSupport(String unSupportSystemVersion) {
		boolean flag = true;

		if (!Validators.isEmpty(unSupportSystemVersion)) {
			// unSupportSystemVersion is a comma-separated list matched exactly against
			// Build.VERSION.RELEASE: with "4.4,5.0", a device on 5.0 gives false and one on 5.0.1
			// gives true. A space after a comma would stop that entry from matching.
			String[] sysVersions = unSupportSystemVersion.split(",");
			List<String> unSupportVersions = Arrays.asList(sysVersions);
			String sysVersion = android.os.Build.VERSION.RELEASE;
			if (unSupportVersions.contains(sysVersion)) {
				return false;
			}
		}
		return flag;
	}

	protected void doLogout() {
		// Stops the messaging service, clears caches and notifications, removes the push binding,
		// marks the user logged out and saves that, turns off auto-login for the user's region,
		// then opens LoginActivity with system_auto_login set to false.
		Intent intent = new Intent(this, MsgClientService.class);
		stopService(intent);
		CacheUtils.clearAll();
		cancelAllNotification();
		//删除个推push绑定信息
		GetuiPushUtil.unBindPush(this,getLoginedUser(),getPreferenceModel());
		getLoginedUser().setLogin(false);
		ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
		intent = new Intent(this, LoginActivity.class);
		intent.putExtra("system_auto_login", "false");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		LoginUserDaoAdapter loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();
		LoginUser loginUser = loginUserDaoAdapter.getLoginUser(getLoginedUser().getWebsiteConfig().getRegionId());
		loginUser.setAutoLogin(false);
		loginUserDaoAdapter.modifyLoginUser(loginUser);
		startActivity(intent);
	}

	protected AbstractMessage sendForResp(String to, String threadId, AbstractMessage motif, long timeOut) throws TimeoutException {
		AbstractMessage abstractMessage = null;
		// Returns null without sending when the service is not bound or motif is null, and logs
		// which of the two was missing.
		if (msgClientService != null && motif != null) {
			// Exceptions thrown while sending or waiting, a timeout included, are caught and
			// printed, and the method returns null.
			try {
				abstractMessage = msgClientService.getMsgClient().sendMessage2WaitResponse(to, threadId, motif, timeOut);
			} catch (Exception e) {
				e.printStackTrace();
				abstractMessage = null;
			}
		} else {
			LogUtils.error("BaseFragmentActivity", getClass().getSimpleName() + ":sendForResp:" + (msgClientService == null) + ":" + (motif == null));
		}
		return abstractMessage;
	}
}
