package com.velvotro.landing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.ClazzAuditActivity;
import com.velvotro.landing.activity.msg.AssistantActivity;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.MsgSession;
import com.velvotro.landing.enums.NewMsgTypeEnum;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.view.BadgeView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;

import java.util.Date;
import java.util.List;

/**
 * ListView adapter for message sessions. Only session types 0 and 3 get a bound view.
 */
public class MsgContentAdapter extends MBaseAdapter {

	public interface DelMshListener {
		/**
		 * 删除聊天
		 * @param session
		 */
		void deleteMsg(MsgSession session);
	}

	public interface SetTopListener {
		/**
		 * 置顶聊天
		 * @param setTop
		 * @param session
		 */
		void setTop(boolean setTop, MsgSession session);
	}

	private Context context;
	private List<MsgSession> sessionList;
	private LoginedUser loginedUser;
	private NoticeDB db;
	private PreferenceModel preferenceModel;


	public MsgContentAdapter(Context context, List<MsgSession> sessionList, LoginedUser loginedUser, NoticeDB db,
							 PreferenceModel preferenceModel) {
		this.context = context;
		this.sessionList = sessionList;
		this.loginedUser = loginedUser;
		this.db = db;
		this.preferenceModel = preferenceModel;
	}

	public void setDb(NoticeDB db) {
		this.db = db;
	}

	@Override
	public int getCount() {
		return Validators.isEmpty(sessionList) ? 0 : sessionList.size();
	}

	@Override
	public Object getItem(int position) {
		return sessionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgSession session = sessionList.get(position);
		if(session == null || session.getSessionId() == 0) {
			return new View(context);
		}
	
		SessionHolder holder = null;
		if(convertView == null || convertView.getTag() == null) {
			holder = new SessionHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_msg_session_item, null);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);

			holder.iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
			holder.unReadNumTv = (BadgeView) convertView.findViewById(R.id.unReadNumTv);
			holder.unReadStateIv = (ImageView) convertView.findViewById(R.id.unReadStateIv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (SessionHolder) convertView.getTag();
		}
		
		int sessionType = session.getSessionType();
		// Each supported type sets its own click target. Any other type returns without binding.
		switch(sessionType) {
		case 0: //班级申请
			initIcon(holder.iconIv, session);
			initTitle(holder.titleTv, session);

			initContent(holder.contentTv, session);

			initTime(holder.timeTv, session);
			initUnRead(holder.unReadStateIv, holder.unReadNumTv, session);

			initClazzAudit(holder, session);

			break;
		case 3: //懒丁小助手
			initIcon(holder.iconIv, session);
			initTitle(holder.titleTv, session);

			initContent(holder.contentTv, session);

			initTime(holder.timeTv, session);
			initUnRead(holder.unReadStateIv, holder.unReadNumTv, session);

			initAssistant(holder, session);

			break;
		default:
			return new View(context);
		}
		initCommon(holder, position);

		return convertView;
	}

	private void initCommon(SessionHolder holder, int position) {
		if(holder != null) {
			holder.line.setVisibility(View.VISIBLE);
			// The divider is made visible first because rows are recycled. Only the last row hides
			// it.
			if(position == sessionList.size() - 1) {
				holder.line.setVisibility(View.GONE);
			}
		}
	}

	private void initIcon(ImageView iconIv, MsgSession session) {
		if(iconIv == null || session == null) {
			return;
		}

		int sessionType = session.getSessionType();

		String iconUrl = session.getIcon();

		if(sessionType == NewMsgTypeEnum.CLAZZ_REQUEST.getValue()) {
			if(Validators.isEmpty(iconUrl)) {
				iconIv.setImageResource(R.drawable.img_xx_rbsq);
			}else {
				GlideUtil.getInstance().loadCornerImage(context, iconIv, iconUrl, true, 4);
			}
		}else if(sessionType == NewMsgTypeEnum.LAN_DING_ASSISTANT.getValue()) {
			iconIv.setImageResource(R.drawable.img_xx_ddzs);
		}else {
			// Resource 0 clears any image left from a recycled row.
			iconIv.setImageResource(0);
		}
	}

	private void initTitle(TextView titleTv, MsgSession session) {
		if(titleTv == null || session == null) {
			return;
		}
		titleTv.setText(session.getTitle());
	}

	private void initContent(TextView contentTv, MsgSession session) {
		if(contentTv == null || session == null) {
			return;
		}

		String content = session.getContent();
		if(Validators.isEmpty(content)) {
			content = "暂无消息";
		}

		contentTv.setText(content);
	}

	private void initTime(TextView timeTv, MsgSession session) {
		if(timeTv == null || session == null) {
			return;
		}

		Date modifyTime = session.getModifyTime();

		// A missing time or the epoch (0 ms) both show no time.
		if(modifyTime == null || modifyTime.equals(new Date(0))) {
			timeTv.setText("");
		}else {
			timeTv.setText(DateUtils.getSendTimeString(modifyTime.getTime()));
		}
	}

	private void initUnRead(ImageView unReadStateIv, BadgeView unReadNumTv, MsgSession session) {
		if(unReadStateIv == null || unReadNumTv == null || session == null) {
			return;
		}

		int unReadState = session.getUnreadState();
		int unReadNum = session.getUnreadNum();

		// An unread count takes priority over the plain unread dot. Counts above 99 show as "99+",
		// so 150 displays "99+".
		if(unReadNum > 0) {
			unReadNumTv.setVisibility(View.VISIBLE);
			unReadStateIv.setVisibility(View.GONE);
			unReadNumTv.setText(unReadNum > 99 ? "99+" : "" + unReadNum);
		}else if(unReadState > 0) {
			unReadNumTv.setVisibility(View.GONE);
			unReadStateIv.setVisibility(View.VISIBLE);
		}else {
			unReadNumTv.setVisibility(View.GONE);
			unReadStateIv.setVisibility(View.GONE);
		}
	}

	/**
	 * The click listener is replaced on every bind so a recycled row opens the screen for its
	 * current session type.
	 */
	private void initClazzAudit(SessionHolder holder, MsgSession session) {
		if(holder == null || session == null) {
			return;
		}

		holder.itemLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(context, ClazzAuditActivity.class);
				((Activity)context).startActivityForResult(intent, 1003);
			}
		});
	}

	private void initAssistant(SessionHolder holder, MsgSession session) {
		if(holder == null || session == null) {
			return;
		}

		holder.itemLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(context, AssistantActivity.class);
				context.startActivity(intent);
			}
		});
	}

	private static class SessionHolder {
		RelativeLayout itemLayout;
		ImageView iconIv, unReadStateIv;
		TextView titleTv, timeTv, contentTv;
		BadgeView unReadNumTv;
		View line;
	}
}
