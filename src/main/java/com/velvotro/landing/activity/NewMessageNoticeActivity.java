/*
 * Settings screen for new-message alerts, where three checkboxes mirror boolean flags in the
 * notice store. Each flag reads as true when it has never been set, and every change is written
 * back at once.
 */
package com.velvotro.landing.activity;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;

public class NewMessageNoticeActivity extends BaseActivity {
	private static final String TAG = NewMessageNoticeActivity.class.getSimpleName();

	private Vibrator vibrator;
	/**
	 * 标题
	 */
	@InjectView(R.id.title)
	private TextView title;
	/**
	 * 返回按钮
	 */
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	/**
	 * 消息提醒复选框
	 */
	@InjectView(R.id.alertSettingCb)
	private CheckBox alertSettingCb;

	/**
	 * 消息声音复选框
	 */
	@InjectView(R.id.msgSoundCb)
	private CheckBox msgSoundCb;

	/**
	 * 消息震动复选框
	 */
	@InjectView(R.id.msgShakeCb)
	private CheckBox msgShakeCb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_message_notice);
		
		initWidgits();
	}

	/**
	 * 初始化各控件
	 */
	private void initWidgits() {
		title.setText("新消息提醒");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Used only to give a short vibration preview when shake alerts are switched on.
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		//获取消息提醒开关状态
		boolean alertChecked = getNoticeDB().getBooleanValue("new_msg", true);
		// The saved state is applied before the listener is attached, so restoring it does not
		// trigger a write back to the store.
		alertSettingCb.setChecked(alertChecked);
		alertSettingCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getNoticeDB().setBooleanValue("new_msg", isChecked);
			}
		});
		
		//获取消息声音提醒开关状态
		boolean soundChecked = getNoticeDB().getBooleanValue("new_msg_sound", true);
		msgSoundCb.setChecked(soundChecked);
		msgSoundCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getNoticeDB().setBooleanValue("new_msg_sound", isChecked);
			}
		});
		
		//获取消息震动提醒开关状态
		boolean shakeChecked = getNoticeDB().getBooleanValue("new_msg_shake", true);
		msgShakeCb.setChecked(shakeChecked);
		msgShakeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Vibrates for 400 ms only when the option is switched on, as a preview; switching
				// it off is silent.
				if (isChecked) {
					vibrator.vibrate(400);
				}
				getNoticeDB().setBooleanValue("new_msg_shake", isChecked);
			}
		});
		LogUtils.debug(TAG,"接收消息："+alertChecked+",声音："+soundChecked+",震动："+shakeChecked);

	}
}
