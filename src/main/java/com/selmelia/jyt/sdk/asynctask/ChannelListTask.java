/*
 * Fetches the current user's channel list from the open API and reports the outcome to a
 * CommonCallback. The constructor resolves the weak reference once and keeps a strong Context.
 * getChannelList checks that context, the page and the logged-in id, then reads the stored list
 * version from NoticeDB. It sends the request and hands the JSON response, with that id, store and
 * version, to JsonEntityUtils before success or failure reaches the caller.
 */
package com.selmelia.jyt.sdk.asynctask;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.common.PreferenceConstants;
import com.selmelia.jyt.sdk.common.UrlConstants;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.utils.JsonEntityUtils;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Params;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.AsyncTaskDataCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.model.NoticeDB;
import com.selmelia.jyt.tool.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ChannelListTask {

	private static final String TAG = ChannelListTask.class.getSimpleName();

	private Context context;

	public ChannelListTask(WeakReference<Context> weakReference) {
		// A null reference, or one whose referent has already been cleared, leaves context null,
		// and every later getChannelList call then returns at once.
		if (weakReference == null) {
			return;
		}
		this.context = weakReference.get();
	}

	public void getChannelList(final boolean isShowDialog, final CommonCallback callBack) {
		// None of the early returns below call the callback, so the caller hears nothing when the
		// request is skipped.
		if (context == null) {
			return;
		}

		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			// 当前页面已经销毁
			return;
		}
		if (Validators.isEmpty(JytUserHelper.curJytId)) {
			LogUtils.debug(TAG, "当前登录用户id为空");
			return;
		}

		// The id is copied here so the response is parsed for the same user the request was built
		// for, even if curJytId changes while the request is in flight.
		final String jytId = JytUserHelper.curJytId;
		final NoticeDB noticeDB = new NoticeDB(context, jytId);
		final long version = noticeDB.getLongValue(PreferenceConstants.CHANNEL_LIST_VERSION);

		BaseHttpTask baseHttpTask = new BaseHttpTask(context, isShowDialog, 2);
		baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results results) {
				if (callBack != null) {
					callBack.onSuccess(results);
				}
			}
		});
		baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				if (callBack != null) {
					callBack.onFailed(results);
				}
			}
		});

		baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject resultObject) throws JSONException {
				// Parsing receives the id, the store and the version that were captured before the
				// request was sent.
				return JsonEntityUtils.getChannelList(resultObject, jytId, noticeDB, version);
			}
		});

		String url = JytEnvConfigs.getInstance().getOpenApi() + UrlConstants.GET_CHANNEL_LIST;
		Params params = new Params(url);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("mapType", JytEnvConfigs.getInstance().getMapType());
		paramMap.put("ownerType", 0);
		baseHttpTask.execute(params, new Params(paramMap));
	}
}
