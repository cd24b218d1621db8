/*
 * Binds a list of class messages into rows, each showing the sender's avatar, name and role badge,
 * then the message text or a like icon, a picture or short text on the right, and a time. getView
 * reads each ClazzNewMsg and reuses a cached Holder when the recycled row carries one. Each view
 * it toggles has its visibility set in every branch, so a recycled row never keeps the previous
 * message's layout. Tapping a row opens the elegance or notice detail screen for the message's
 * mid, passing along the classId given at construction.
 */
package com.velvotro.landing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.CircleEleganceDetailActivity;
import com.velvotro.landing.activity.classcircle.CircleNoticeDetailActivity;
import com.velvotro.landing.entity.ClazzNewMsg;
import com.velvotro.landing.enums.ShareTypeEnum;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.TextViewHtmlUtil;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

/**
 * 
 * 班级溢出消息列表Adapter
 * 
 */
public class NewMsgAdapter extends MBaseAdapter {
	private Context context;

	private List<ClazzNewMsg> msgList;
	/**
	 * Class id given by the caller; it is only forwarded as the "group_id" extra when a row is
	 * tapped.
	 */
	private long classId;

	/**
	 * 13dp converted to pixels once here rather than per row, then passed as both size arguments
	 * to TextViewHtmlUtil.setTextByBqImg.
	 */
	private int dp13;

	public NewMsgAdapter(Context context, List<ClazzNewMsg> msgList, long classId) {
		this.context = context;
		this.msgList = msgList;
		this.classId = classId;

		dp13 = (int) DisplayUtils.getPxByDp(13);
	}

	@Override
	public int getCount() {
		return Validators.isEmpty(msgList) ? 0 : msgList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ClazzNewMsg msg = msgList.get(position);
		// A null entry still occupies a position, so it gets an empty placeholder view instead of
		// an exception.
		if (msg == null) {
			return new View(context);
		}

		Holder holder = null;
		// The tag check matters because placeholder views returned for null entries have no tag;
		// without it such a view could be reused and its null tag cast to Holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.clazz_new_msg_item, null);
			holder = new Holder();
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
			holder.iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.subjectTv = (TextView) convertView.findViewById(R.id.subjectTv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
			holder.likeIv = (ImageView) convertView.findViewById(R.id.likeIv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.rightLayout);
			holder.picIv = (ImageView) convertView.findViewById(R.id.picIv);
			holder.textTv = (TextView) convertView.findViewById(R.id.textTv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final String iconUrl = msg.getFromIcon();
		final String name = msg.getFromName();
		final String content = msg.getContent();
		String word = msg.getMsgWord();
		String roleName = msg.getFromRole();
		final int mType = msg.getMtype();
		final int type = msg.getType();
		final String picUrl = msg.getPic();
		final long time = msg.getTime();

		if (Validators.isEmpty(iconUrl)) {
			holder.iconIv.setImageResource(R.drawable.img_list_user_default);
		} else {
			GlideUtil.getInstance().loadCornerImage(context, holder.iconIv, iconUrl, true,
					R.drawable.img_list_user_default, R.drawable.img_list_user_default, true, 5);
		}
		if (Validators.isEmpty(name)) {
			holder.nameTv.setVisibility(View.GONE);
		} else {
			holder.nameTv.setVisibility(View.VISIBLE);
			holder.nameTv.setText(name);
		}

		if (Validators.isEmpty(roleName)) {
			holder.subjectTv.setVisibility(View.GONE);
		} else {
			holder.subjectTv.setVisibility(View.VISIBLE);
			// The role "班主任" is shown as is, with its own background and color. Any other role
			// gets "老师" appended and the plain style, so "数学" becomes "数学老师". Both branches set
			// the background and color, which resets recycled rows.
			if (roleName.equals("班主任")) {
				holder.subjectTv.setText(roleName);
				holder.subjectTv.setBackgroundResource(R.drawable.bg_master_subject);
				holder.subjectTv.setTextColor(context.getResources().getColor(R.color.color_head));
			} else {
				holder.subjectTv.setText(roleName + "老师");
				holder.subjectTv.setBackgroundResource(R.drawable.bg_subject);
				holder.subjectTv.setTextColor(context.getResources().getColor(R.color.color_999999));
			}
		}

		// The right-hand area is hidden only when there is neither a word nor a picture URL.
		if (Validators.isEmpty(word) && Validators.isEmpty(picUrl)) {
			holder.rightLayout.setVisibility(View.GONE);
		} else {
			holder.rightLayout.setVisibility(View.VISIBLE);
		}

		// For ELEGANCE messages, type picks the left content: 2 shows only the like icon, 3 or 4
		// show only the content text, and any other value shows neither. The picture view is shown
		// and the word text hidden.
		if (mType == ShareTypeEnum.ELEGANCE.getValue()) {
			if (type == 2) {
				holder.likeIv.setVisibility(View.VISIBLE);
				holder.contentTv.setVisibility(View.GONE);
			} else if (type == 3 || type == 4) {
				holder.likeIv.setVisibility(View.GONE);
				holder.contentTv.setVisibility(View.VISIBLE);
				TextViewHtmlUtil.setTextByBqImg(context, holder.contentTv, content, dp13, dp13);
			} else {
				holder.likeIv.setVisibility(View.GONE);
				holder.contentTv.setVisibility(View.GONE);
			}

			holder.textTv.setVisibility(View.GONE);
			holder.picIv.setVisibility(View.VISIBLE);
			GlideUtil.getInstance().loadImage(context, holder.picIv, picUrl);
		} else {
			holder.likeIv.setVisibility(View.GONE);
			holder.contentTv.setVisibility(View.VISIBLE);
			TextViewHtmlUtil.setTextByBqImg(context, holder.contentTv, content, dp13, dp13);

			if (!Validators.isEmpty(picUrl)) {
				holder.textTv.setVisibility(View.GONE);
				holder.picIv.setVisibility(View.VISIBLE);
				GlideUtil.getInstance().loadImage(context, holder.picIv, picUrl);
			} else {
				holder.textTv.setVisibility(View.VISIBLE);
				holder.textTv.setText(word);
				holder.picIv.setVisibility(View.GONE);
			}
		}
		// A time of 0 is formatted as the current moment, so a message without a timestamp reads
		// as just sent.
		holder.timeTv.setText(DateUtils.getClassDateString(time == 0 ? System.currentTimeMillis() : time));

		holder.itemLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent();
				// Only ELEGANCE and NOTICE get a target class; any other mType leaves the intent
				// without one. Any exception from startActivity is caught and printed rather than
				// crashing the list.
				if (mType == ShareTypeEnum.ELEGANCE.getValue()) {
					intent.setClass(context, CircleEleganceDetailActivity.class);
				} else if (mType == ShareTypeEnum.NOTICE.getValue()) {
					intent.setClass(context, CircleNoticeDetailActivity.class);
				}
				intent.putExtra("group_id", classId);
				intent.putExtra("share_id", msg.getMid());
				intent.putExtra("is_from_new_msg", true); // 是否从溢出消息进入
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated.
	 */
	private static class Holder {
		RelativeLayout itemLayout; // 子项布局
		ImageView iconIv; // 头像
		TextView nameTv; // 名字
		TextView subjectTv; // 科目
		TextView contentTv; // 内容
		ImageView likeIv; // 赞图标
		TextView timeTv; // 时间

		LinearLayout rightLayout; // 文本图片布局
		ImageView picIv; // 图片
		TextView textTv; // 文本
	}
}
