/*
 * Changes or sets the login password, chosen by the TYPE extra. MODIFY_PWD, the default, asks for
 * the old password; the other mode shows the user's locked phone number with an SMS code field.
 * The code button calls requestMsgCode, and a successful send starts a 61-second countdown that
 * keeps that button disabled. The confirm button runs validate and then modifyPassword, which
 * encrypts the passwords with getDesPwd and posts them to a mode-specific endpoint. On success the
 * encrypted new password is written into the logged-in user, the stored LoginUser record and the
 * saved login info before RESULT_OK is returned, while isRequestingCode and isCommiting prevent
 * overlapping requests.
 */
package com.velvotro.landing.activity.mysetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.BaseFragmentActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.LoginUserDaoAdapter;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.SecurityUtils;
import com.velvotro.landing.view.DelEditText;
import com.velvotro.landing.view.DelPhoneEditText;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

public class ModifyPwdActivity extends BaseActivity {
	private static final String TAG = ModifyPwdActivity.class.getSimpleName();

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@InjectView(R.id.title)
	private TextView title;
	/**
	 * initView, validate and the endpoint choice test only for MODIFY_PWD, so any other value
	 * takes the set-password path. The login-mode reset on success happens only when the value is
	 * exactly SET_PWD.
	 */
	public static final String TYPE = "type";
	public static final int MODIFY_PWD = 0; // 修改登陆密码
	public static final int SET_PWD = 1; // 设置登陆密码

	public static final int REQUEST_MODIFY_PWD = 6; // 修改密码请求码

  	/* 修改密码 */
	@InjectView(R.id.oldPwdLayout)
	private RelativeLayout oldPwdLayout; // 原密码布局，原密码
	@InjectView(R.id.oldPwdEt)
	private DelEditText oldPwdEt; // 旧密码
	@InjectView(R.id.newPwdEt)
	private DelEditText newPwdEt; // 新密码

	/* 设置密码 */
	@InjectView(R.id.setPwdLayout)
	private LinearLayout setPwdLayout; // 手机号，验证码布局，设置密码时，可用
	@InjectView(R.id.phoneEt)
	private DelPhoneEditText phoneEt; // 手机号码
	@InjectView(R.id.codeEt)
	private DelEditText codeEt; // 验证码
	@InjectView(R.id.msgCodeBtn)
	private Button msgCodeBtn; // 发送验证码

	@InjectView(R.id.confirmBtn)
	private Button confirmBtn; // 提交

	/** 明文切换*/
	@InjectView(R.id.oldTogglePwd)
	private ToggleButton oldTogglePwd;
	@InjectView(R.id.newTogglePwd)
	private ToggleButton newTogglePwd;

	private boolean isRequestingCode = false; // 是否正在获取验证码
	/**
	 * Each flag is set before its request starts and cleared in its callbacks. isCommiting is
	 * cleared only on failure because success finishes the activity.
	 */
	private boolean isCommiting = false; // 是否正在提交请求

	private int type; // 修改密码或设置密码
	private LoginUserDaoAdapter loginUserDaoAdapter = DBManager
			.getLoginUserDaoAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify_pwd);

		initData();

		initTitle();

		initView();

		initEvent();
	}

	private void initData() {
		Intent intent = getIntent();
		// A missing extra falls back to MODIFY_PWD.
		type = intent.getIntExtra(TYPE, MODIFY_PWD);
	}

	private void initTitle() {
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				ModifyPwdActivity.this.finish();
			}
		});
		title.setText(type == MODIFY_PWD ? "修改登录密码" : "设置登录密码");
	}

	private void initView() {
		if (type == MODIFY_PWD) {
			setPwdLayout.setVisibility(View.GONE);
			oldPwdLayout.setVisibility(View.VISIBLE);
          	oldPwdEt.setFilters(getPasswordInputFilter());

			oldPwdEt.setNeedRightBound(true);
			oldPwdEt.updateOffSet(55);
		} else {
			// 设置密码
			setPwdLayout.setVisibility(View.VISIBLE);
			// A missing phone becomes an empty string. The field is then disabled, so the number
			// shown is the only one the code request and the submission can use.
			String phone=getLoginedUser().getPhone();
			if(Validators.isEmpty(phone)){
				phone="";
			}
			phoneEt.setText(phone);
			phoneEt.setEnabled(false);
			// Focus goes to the code field because the phone number is preset and locked.
			codeEt.requestFocus();
			codeEt.requestFocusFromTouch();
			oldPwdLayout.setVisibility(View.GONE);

			codeEt.setNeedRightBound(true);
			codeEt.updateOffSet(120);
		}
       // The new-password field gets the same filter and right-bound setup in both modes.
       newPwdEt.setFilters(getPasswordInputFilter());
       newPwdEt.setNeedRightBound(true);
       newPwdEt.updateOffSet(55);
	}

	private CountDownTimer countDownTimer;

	private void initEvent() {
		// Runs for 61000 ms with 1000 ms ticks, and each tick shows the whole seconds left; for
		// example, 45300 ms remaining shows 45s. onFinish re-enables the button that startTimer
		// disabled and restores its colour. The timer is created once here and reused by every
		// startTimer call.
		countDownTimer = new CountDownTimer(61000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				msgCodeBtn.setText((millisUntilFinished / 1000) + "s");
			}

			@Override
			public void onFinish() {
				msgCodeBtn.setEnabled(true);
				msgCodeBtn.setText("重新获取");
				msgCodeBtn.setTextColor(getResources().getColor(
						R.color.color_head));
			}
		};

		// 请求验证码
		msgCodeBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// getPhoneText gives the value sent with both the code request and the final
				// submission.
				String phone = phoneEt.getPhoneText();
				if (Validators.isEmpty(phone)) {
					showToastShort("请输入手机号");
					return;
				}
				// Ignores taps while a code request is in flight. After a successful send, the
				// disabled button blocks taps instead.
				if (!isRequestingCode) {
					requestMsgCode(phone);
				}
			}
		});

		// 提交
		confirmBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// isCommiting blocks a second submission while one is pending, and validate shows
				// its own toast when it fails.
				if (!isCommiting && validate()) {
					modifyPassword();
				}
			}
		});

	  /** 旧密码切换*/
		oldTogglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					oldPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else {
					oldPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				oldPwdEt.requestFocus();
				oldPwdEt.requestFocusFromTouch();
				// After switching between plain and masked text, this refocuses the field and puts
				// the cursor at the trimmed length. That length is never more than the full text
				// length, so the index stays in range.
				oldPwdEt.setSelection(oldPwdEt.getText().toString().trim().length());
			}
		});

		/** 新密码切换*/

		newTogglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					newPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else {
					newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				newPwdEt.requestFocus();
				newPwdEt.requestFocusFromTouch();
				newPwdEt.setSelection(newPwdEt.getText().toString().trim().length());
			}
		});
	}

	/**
	 * 请求获取验证码
	 */
	private void requestMsgCode(String phone) {
		// Set before the task starts and cleared in both callbacks, so a failed send can be
		// retried.
		isRequestingCode = true;
		BaseHttpTask task = new BaseHttpTask(this, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			public void successCallback(Results results) {
				isRequestingCode = false;
				showToastShort("发送成功");
				// The countdown starts only after the server accepts the request, so a failed send
				// leaves the button usable at once.
				startTimer();
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				isRequestingCode = false;
				if (!Validators.isEmpty(results.getMessage())) {
					showToastShort(results.getMessage());
				}
			}
		});
		String url = getLoginedUser().getWebsiteConfig().getMpUrl()
				+ "/login/getSmsCode.htm";
		Params params = new Params(url);
		Map<String, Object> bodyParams = new HashMap<String, Object>();
		bodyParams.put("phone", phone);
		// The same type value 4 is sent again with the set-password submission.
		bodyParams.put("type", 4);
		Params bodyParams_ = new Params(bodyParams);
		task.execute(params, bodyParams_);
	}

	/**
	 * 提交到服务端，修改密码
	 */
	private void modifyPassword() {
		isCommiting = true;
		String url;
		// Both fields are trimmed and encrypted here, but oldPwd is sent only in MODIFY_PWD mode.
		String oldPwd = getDesPwd(oldPwdEt.getEditableText().toString().trim());
		final String newPwd = getDesPwd(newPwdEt.getEditableText().toString()
				.trim());
		BaseHttpTask task = new BaseHttpTask(this, true);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			public void successCallback(Results results) {
				// newPwd can be empty only if getDesPwd returned empty. The activity then finishes
				// without updating stored credentials or setting a result.
				if (Validators.isEmpty(newPwd)) {
					// 新密码为空时直接结束
					ModifyPwdActivity.this.finish();
				} else {
					// The stored record is looked up by the current website config's region id.
					// Both it and the in-memory user receive the encrypted new password, so the
					// saved login and the session agree.
					LoginUser user = loginUserDaoAdapter
							.getLoginUser(getLoginedUser().getWebsiteConfig()
									.getRegionId());
					getLoginedUser().setPassword(newPwd);
					user.setPassword(newPwd);
					// Setting a password also sets the login mode to 0 on both copies.
					if (type == SET_PWD) {
						getLoginedUser().setLoginMode(0);
						user.setLoginMode(0);
					}
					loginUserDaoAdapter.modifyLoginUser(user);
					// The saved login info and both base-activity holders get the same updated
					// user object.
					ApplicationConfigHelper
							.setLastLoginUserInfo(getLoginedUser());
					setLoginedUser(getLoginedUser());
					BaseFragmentActivity.setLoginedUser(getLoginedUser());
					setResult(Activity.RESULT_OK);
					ModifyPwdActivity.this.finish();
				}
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				isCommiting = false;
				if (!Validators.isEmpty(results.getMessage())) {
					showToastShort(results.getMessage());
				}
			}
		});

		Map<String, Object> bodyParams = new HashMap<String, Object>();
		// MODIFY_PWD proves identity with the old password. The other mode proves it with the
		// phone number and SMS code, and changes the password through the generic key/keyValue
		// form.
		if (type == MODIFY_PWD) {
			url = getLoginedUser().getWebsiteConfig().getMpUrl()
					+ "/login/modifyPwd.htm";
			bodyParams.put("needPassword", 1);
			bodyParams.put("newPassword", newPwd);
			bodyParams.put("password", oldPwd);
		} else {
			url = getLoginedUser().getWebsiteConfig().getMpUrl()
					+ "/login/modifyInfoByPhone.htm";
			bodyParams.put("key", "password");
			bodyParams.put("keyValue", newPwd);
			bodyParams.put("phone", phoneEt.getPhoneText());
			bodyParams.put("smsCode", codeEt.getEditableText().toString()
					.trim());
			bodyParams.put("type", 4);
		}
		Params params = new Params(url);
		Params bodyParams_ = new Params(bodyParams);
		task.execute(params, bodyParams_);
	}

	/**
	 * Returns an empty string for blank input; otherwise it returns the trimmed text encrypted by
	 * SecurityUtils.encrypt with a fixed key. If encryption throws, the stack trace is printed and
	 * an empty string is returned.
	 */
	private String getDesPwd(String pwd) {
		String desPwd = "";
		if (Validators.isEmpty(pwd.trim())) {
			desPwd = "";
		} else {
			try {
				desPwd = SecurityUtils.encrypt(pwd.trim(),
						"YOUR_PWD_KEY_HER");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return desPwd;
	}

	/**
	 * Returns true only when the mode's identity fields pass and the new password is not blank.
	 * The set-password mode needs the raw phone field text to be exactly 13 characters and the
	 * code exactly 4; for example, a 3-digit code shows the code-error toast. The first failed
	 * check shows one toast and returns false.
	 */
	private boolean validate() {
		boolean flag = false;
		String newPwd = newPwdEt.getEditableText().toString().trim();
		if (type == MODIFY_PWD) {
			// 修改密码，需要输入原密码
			String oldPwd = oldPwdEt.getEditableText().toString().trim();
			if (Validators.isEmpty(oldPwd)) {
				showToastShort("请输入原密码");
				return flag;
			}
		} else {
			// 设置密码，需要输入手机号和验证码
			String phone = phoneEt.getEditableText().toString().trim();
			if (phone.length() != 13) {
				showToastShort("请输入正确的手机号码");
				return flag;
			}
			String code = codeEt.getEditableText().toString().trim();
			if (code.length() != 4) {
				showToastShort("验证码错误");
				return flag;
			}
		}
		if (Validators.isEmpty(newPwd)) {
			showToastShort("请输入新密码");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Disables and greys out the code button before starting the countdown, and onFinish reverses
	 * both.
	 */
	private void startTimer() {
		msgCodeBtn.setEnabled(false);
		msgCodeBtn.setTextColor(getResources().getColor(R.color.color_999999));
		if (countDownTimer != null) {
			countDownTimer.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so no tick touches the button after the activity is gone. Setting
		// the field to null makes startTimer skip it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}
}
