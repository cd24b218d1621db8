/*
 * Starts and binds MsgClientService for one Activity and shares the bound service through the
 * static sMsgClientService. connectSocket clears notifications and the badge, stores the user's
 * name and avatar in JytUserHelper, then starts and binds the service. disconnectSocket clears the
 * same state, then stops and unbinds the service. Every service call is skipped when the Activity
 * is null.
 */
package com.selmelia.jyt.sdk.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selmelia.jyt.sdk.service.MsgClientService;
import com.selmelia.jyt.sdk.utils.BadgeUtils;
import com.selmelia.jyt.sdk.utils.NotificationUtils;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;

import java.lang.ref.WeakReference;

public class SocketHelper {
	private Activity mActivity;

	/**
	 * Only the referent is kept, as a strong reference; a null or already cleared WeakReference
	 * leaves mActivity null, and every later call becomes a no-op.
	 */
	public SocketHelper(WeakReference<Activity> mActivity) {
		super();
		if (mActivity == null) {
			return;
		}
		this.mActivity = mActivity.get();
	}

	private ServiceConnection serviceConnection;
	/**
	 * Static, so all SocketHelper instances share it; it is set only when the binder is a
	 * MsgClientService.MBinder and is cleared on disconnect.
	 */
	private static MsgClientService sMsgClientService;

	/**
	 * 初始化服务连接
	 * */
	private void initServiceConnection() {
		// An existing connection is reused; unbindService nulls it, so the next bind creates a new
		// one.
		if (serviceConnection != null) {
			return;
		}
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				sMsgClientService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (service instanceof MsgClientService.MBinder) {
					sMsgClientService = ((MsgClientService.MBinder) service).getService();
				}
			}
		};
	}

	/**
	 * 连接socket
	 */
	public void connectSocket(String jytName, String jytAvatar) {
		// 取消所有通知
		NotificationUtils.cancelAllNotification();
		// 重置未读消息量
		if (mActivity != null) {
			BadgeUtils.resetBadgeCount(mActivity);
		}

		// 初始化当前用户信息
		JytUserHelper.curJytName = jytName;
		JytUserHelper.curJytAvatar = jytAvatar;

		// Because the service is started as well as bound, Android keeps it running after unbind
		// until stopService is called.
		startService();
		// 开启服务后再绑定服务
		bindService();
	}

	/**
	 * 断开socket
	 */
	public void disconnectSocket(CommonCallback callback) {
		// 取消所有通知
		NotificationUtils.cancelAllNotification();
		// 重置未读消息量
		if (mActivity != null) {
			BadgeUtils.resetBadgeCount(mActivity);
		}

		stopService();
		unbindService();

		// Success is reported whatever happened in stopService and unbindService.
		if (callback != null) {
			callback.onSuccess(new Results(true, "断开socket"));
		}
	}

	private void startService() {
		if (mActivity == null) {
			return;
		}
		Intent startService = new Intent(mActivity, MsgClientService.class);
		mActivity.startService(startService);
	}

	private void bindService() {
		if (mActivity == null) {
			return;
		}
		initServiceConnection();
		Intent connectService = new Intent(mActivity, MsgClientService.class);
		mActivity.bindService(connectService, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void stopService() {
		if (mActivity == null) {
			return;
		}

		// Exceptions from stopService are printed and swallowed, so unbinding still runs.
		try {
			Intent startService = new Intent(mActivity, MsgClientService.class);
			mActivity.stopService(startService);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unbindService() {
		if (mActivity == null) {
			return;
		}

		// With no prior bind there is nothing to release; clearing the field below also makes a
		// second disconnect skip the unbind.
		if (serviceConnection == null) {
			return;
		}

		mActivity.unbindService(serviceConnection);
		serviceConnection = null;
	}

}
