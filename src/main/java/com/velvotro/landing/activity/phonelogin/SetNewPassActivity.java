/*
 * Sets a password for a phone number passed in by the previous screen and logs in with it.
 * onCreate reads the region, its website config and the phone_number intent extra. initWidgets
 * enables the confirm button whenever the password field has text and lets the toggle show or mask
 * the password. Confirm encrypts the password and runs LoginModel.requestLogin, with 3 as its
 * second argument, on a scheduled task. On success the user is saved with auto-login on and
 * MainActivity replaces this screen; if encryption yields nothing, a toast reports the failure and
 * no request is made.
 */
package com.velvotro.landing.activity.phonelogin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.LoginUserDaoAdapter;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.WebsiteConfig;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.model.LoginModel;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.SecurityUtils;
import com.velvotro.landing.utils.ThreadUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.DelEditText;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

/**
 * 手机号登录设置密码
 */
public class SetNewPassActivity extends BaseActivity {
	
	private static final String TAG = SetNewPassActivity.class.getSimpleName();
	
	@InjectView(R.id.confirm)
	private Button confirm;
	
	@InjectView(R.id.password_edit)
	private DelEditText passwordEdit;

	@InjectView(R.id.togglePwd)
	private ToggleButton togglePwd;
	
	@InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
	
	private String regionId;
	
	private LoginModel loginModel;
	
	/**
	 * Taken only from the intent; this screen has no phone field of its own.
	 */
	private String phone;
	
	/**
	 * Encrypted password from the latest confirm click, checked for emptiness before any request.
	 */
	private String password;
	
	private WebsiteConfig websiteConfig;
	
	/**
	 * Saves the user record after a successful login.
	 */
	private LoginUserDaoAdapter loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_pass);
		// Falls back to the package's default region when none has been chosen.
		regionId = (String) getPreferenceModel().getSystemProperties(
				"landing.selectedRegion",
				AreaPackageConfig.getDefaultRegion(), Types.STRING);
		websiteConfig =  DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(regionId);
		phone = getIntent().getStringExtra("phone_number");
		initWidgets();
	}
	
	private void initWidgets(){
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		togglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the typed characters; unchecked masks them.
				if (isChecked) {
					passwordEdit
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					passwordEdit
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				passwordEdit.requestFocus();
				passwordEdit.requestFocusFromTouch();
				// Moves the cursor to the end of the trimmed text after the display change.
				passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
			}
		});
		
		passwordEdit.setFilters(getPasswordInputFilter());
		passwordEdit.setNeedRightBound(true);
		passwordEdit.updateOffSet(50);
		passwordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text enables confirm; beyond the input filters, no length rule is
				// applied here.
				if (s.length() > 0) {
					confirm.setEnabled(true);
					confirm.setBackgroundResource(R.drawable.btn_big_blue);
					confirm.setTextColor(Color.parseColor("#FFFFFF"));
				} else {
					confirm.setEnabled(false);
					confirm.setBackgroundResource(R.drawable.bg_btn_get_vcode_gray);
					confirm.setTextColor(Color.parseColor("#999999"));
				}
			}
		});
		confirm.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				final LoginUser loginUser = new LoginUser();
				// The phone comes from the intent, so a missing extra leaves it null on the
				// request.
				loginUser.setPhone(phone);	
				try {
					// On exception the catch block only prints the stack trace before the
					// emptiness check runs.
					password = SecurityUtils.encrypt(passwordEdit.getText().toString(), "YOUR_ENCRYPT_KEY");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!Validators.isEmpty(password)){
					loginUser.setPassword(password);
					loginUser.setAutoLogin(false);
					loginUser.setRegionId(regionId);
					
					loginUser.setLoginMode(0);
					
					// The second argument is 3 where PassLoginActivity passes 0; the request is
					// made with auto-login off.
					loginModel = new LoginModel(SetNewPassActivity.this, 3, websiteConfig, loginUser, handler, false, null, false, true);
					
					// requestLogin runs inside the scheduled task rather than directly in the
					// click handler.
					ThreadUtils.schedule(new Runnable() {
						
						@Override
						public void run() {
							Results results = loginModel.requestLogin();
							// Only success is handled; on failure this task does nothing further.
							if (results.isSuccess()) {
								// The stored record is flagged for auto-login even though the
								// request was made with it off.
								loginUser.setAutoLogin(true);
								loginUserDaoAdapter.addLoginUser(loginUser);
								Intent intent = new Intent(SetNewPassActivity.this, MainActivity.class);
								startActivity(intent);	
								finish();
							}
						}
					});
				} else {
					// Shown when encryption produced an empty value; no login request is made in
					// this case.
					ToastUtils.displayTextShort(SetNewPassActivity.this, "设置新密码失败，请稍后重试");
					LogUtils.error(TAG, "密码转码失败");
				}
			}
		});
	}
	
	
	


}
