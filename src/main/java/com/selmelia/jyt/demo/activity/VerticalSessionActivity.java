package com.selmelia.jyt.demo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.demo.R;
import com.selmelia.jyt.demo.SessionAdapter;
import com.selmelia.jyt.demo.db.DBManager;
import com.selmelia.jyt.demo.db.MsgSessionDao;
import com.selmelia.jyt.demo.entity.MsgSession;
import com.selmelia.jyt.sdk.asynctask.ChannelListTask;
import com.selmelia.jyt.sdk.entity.ContentChannel;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.tool.activity.base.BaseActivity;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.ReceiverUtils;
import com.selmelia.jyt.tool.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one row per content channel of the current user, merged with any locally stored session
 * for that channel. A row is updated when a refresh broadcast names its session.
 */
public class VerticalSessionActivity extends BaseActivity {
	private static final String TAG = VerticalSessionActivity.class.getSimpleName();
	@BindView(R.id.returnBtn)
	RelativeLayout returnBtn;
	@BindView(R.id.title)
	TextView title;
	@BindView(R.id.listView)
	ListView listView;
	private List<MsgSession> sessionList = new ArrayList<>();
	private Map<Long, MsgSession> sessionMap = new HashMap<>();
	private MsgSessionDao msgSessionDao = DBManager.getMsgSessionDao();
	private SessionAdapter sessionAdapter;
	private String curJytId;
	private BroadcastReceiver refreshSessionCast;

	public static void jumpChannelList(Context context) {
		context.startActivity(new Intent(context, VerticalSessionActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_channel_list);
		// The user id is captured once here. The DAO queries use this copy, while the channel
		// query reads JytUserHelper.curJytId again.
		curJytId = JytUserHelper.curJytId;
		initTitle();
		// Local sessions must be in sessionMap before the channel list arrives, because the merge
		// looks them up there.
		getLocalSession();
		initListView();
		initReceiver();
	}

	private void initTitle() {
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});
		title.setText("频道列表");
	}

	/**
	 * 将本地会话记录放入map中
	 */
	private void getLocalSession() {
		List<MsgSession> msgSessions = msgSessionDao.getAllSessions(curJytId);
		if (Validators.isEmpty(msgSessions)) {
			return;
		}
		for (MsgSession msgSession : msgSessions) {
			if (msgSession == null) {
				continue;
			}
			// Sessions are keyed by session id, and a later entry with the same id replaces an
			// earlier one.
			sessionMap.put(msgSession.getSessionId(), msgSession);
		}
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		ChannelListTask channelListTask = new ChannelListTask(new WeakReference<>(this));
		channelListTask.getChannelList(true, new CommonCallback() {
			@Override
			public void onSuccess(Results results) {
				// Channels are read from the SDK's channel table rather than from results, so this
				// relies on the task having stored them first.
				List<ContentChannel> contentChannelList = com.selmelia.jyt.sdk.db.DBManager.getChannelDao()
						.getChannels(JytUserHelper.curJytId);
				if (Validators.isEmpty(contentChannelList)) {
					return;
				}
				for (ContentChannel contentChannel : contentChannelList) {
					if (contentChannel == null) {
						return;
					}
					MsgSession msgSession = null;
					long channelId = contentChannel.getChannelId();
					// A channel's id is used as the session id, so a stored session matches a
					// channel only when the two ids are equal.
					if (sessionMap.containsKey(channelId)) {
						//会话列表中已存在
						msgSession = sessionMap.get(channelId);
					} else {
						// A channel with no stored session gets a placeholder row with zero unread
						// and the current time.
						msgSession = new MsgSession(curJytId, channelId, "暂无消息", new Date(), 0);
					}
					// Type, icon and title always come from the channel and overwrite whatever the
					// stored session held.
					msgSession.setSessionType(contentChannel.getChannelCode());
					msgSession.setIcon(contentChannel.getChannelIcon());
					msgSession.setTitle(contentChannel.getChannelName());
					sessionList.add(msgSession);
				}
				// The adapter is created on the first successful load. Later loads only notify it
				// that the list changed.
				if (sessionAdapter == null) {
					sessionAdapter = new SessionAdapter(VerticalSessionActivity.this, sessionList);
					listView.setAdapter(sessionAdapter);
				} else {
					sessionAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(Results results) {
				ToastUtils.displayTextShort(VerticalSessionActivity.this,"频道列表获取失败");
			}
		});
	}

	private void initReceiver() {
		refreshSessionCast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtils.debug(TAG, "refreshSessionCast--onReceive--");
				// A missing extra yields 0, which is treated as no session to refresh.
				long sessionId = intent.getLongExtra("session_id", 0);
				if (sessionId == 0) {
					return;
				}
				MsgSession msgSession = msgSessionDao.getSingleSession(curJytId, sessionId);
				if (msgSession == null) {
					return;
				}
				// A non-empty list was filled in the same callback that created the adapter, so
				// the adapter exists below.
				if (Validators.isEmpty(sessionList)) {
					return;
				}
				for (MsgSession session : sessionList) {
					if (session == null) {
						continue;
					}
					if (session.getSessionId() == sessionId) {
						// Only content, time and unread count are copied. Title and icon stay as
						// they were set from the channel.
						session.setContent(msgSession.getContent());
						session.setModifyTime(msgSession.getModifyTime());
						session.setUnreadNum(msgSession.getUnreadNum());
						sessionAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		};
		ReceiverUtils.registerReceiver(this, refreshSessionCast, "com.velvotro.landingrefresh_session");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops the receiver from updating the list after the activity is
		// destroyed.
		ReceiverUtils.unregisterReceiver(this, refreshSessionCast);
	}
}
