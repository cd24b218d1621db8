/*
 * Gives fragments shortcuts to the services of the BaseFragmentActivity that hosts them.
 * getContext casts and caches the host activity on its first call, and every other method forwards
 * to that host. They therefore work only while the fragment is attached to a BaseFragmentActivity.
 */
package com.velvotro.landing.activity.fragment;

import android.app.NotificationManager;
import android.os.Handler;

import com.velvotro.landing.activity.fragment.call.CallFragment;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.LoginedUser;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.socketserver.message.common.AbstractMessage;

public class BaseFragment extends CallFragment {

	private BaseFragmentActivity baseFragmentActivity;

	@Override
	public BaseFragmentActivity getContext() {
		// Caches the cast host on first use and never refreshes it, so later calls keep using the
		// first activity it saw.
		if (baseFragmentActivity == null) {
			baseFragmentActivity = (BaseFragmentActivity) getActivity();
		}
		return baseFragmentActivity;
	}

	protected AbstractMessage sendForResp(String to, String threadId, AbstractMessage motif, long timeOut) throws TimeoutException {
		return getContext().sendForResp(to, threadId, motif, timeOut);
	}

	/**
	 * 更新noticedb
	 */
	protected void updateNoticeDB() {
		// getContext is called only to fill the cache; the update itself is the static reset of
		// the shared NoticeDB, so the next getNoticeDB builds a new one.
		getContext();
		BaseFragmentActivity.updateNoticeDB();
	}

	protected LoginedUser getLoginedUser() {
		return getContext().getLoginedUser();
	}

	protected NoticeDB getNoticeDB() {
		return getContext().getNoticeDB();
	}

	protected Handler getHandler() {
		// Reads the host's handler field directly; that Handler is created when the activity is
		// constructed.
		return getContext().handler;
	}

	protected PreferenceModel getPreferenceModel() {
		return getContext().getPreferenceModel();
	}

	/**
	 * 获取通知管理器
	 */
	protected NotificationManager getNotificationManager() {
		return getContext().getNotificationManager();
	}

	protected void cancelAllNotification(){
		getContext().cancelAllNotification();
	}
	
	protected String appendParam(String url, String key, String param) {
		return getContext().appendParam(url, key, param);
	}

	protected boolean isSupport(String unSupportSystemVersion) {
		return getContext().isSupport(unSupportSystemVersion);
	}
	
	protected Map<String, String> getWebViewHeader() {
		return getContext().getWebViewHeader();
	}
}
