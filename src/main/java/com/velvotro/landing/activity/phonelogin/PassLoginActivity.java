/*
 * Lets a user sign in with a phone number and password. onCreate reads the phone passed in the
 * intent, the selected region from preferences and that region's website config. initWidgets then
 * wires the fields so every text change re-runs checkOutLegal, which enables the login button only
 * for a complete phone and a non-empty password. A click encrypts the password, builds a LoginUser
 * and runs LoginModel.requestLogin on a scheduled task; on success the user is stored with
 * auto-login on and MainActivity replaces this screen. The forgotten-password link hands a
 * complete phone number to FindPassActivity.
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
import android.widget.TextView;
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
import com.velvotro.landing.view.DelPhoneEditText;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

/**
 * 手机号登录密码登录
 */
public class PassLoginActivity extends BaseActivity {
	
	private static final String TAG = PassLoginActivity.class.getSimpleName();
	
	@InjectView(R.id.forget_pass)
	private TextView forgetPass;
	
	@InjectView(R.id.pass_login)
	private Button passLogin;
	
	@InjectView(R.id.password_edit)
	private DelEditText passwordEdit;

	@InjectView(R.id.togglePwd)
	private ToggleButton togglePwd;
	
	@InjectView(R.id.phoneNumber)
	private DelPhoneEditText phoneNumber;
	
	@InjectView(R.id.phone_area)
	private RelativeLayout phoneArea;
	
	@InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
	
	/**
	 * Region key read in onCreate; it picks which website config is loaded and is stored on the
	 * LoginUser sent to the server.
	 */
	private String regionId;
	
	/**
	 * Phone from the phone_number intent extra, which PhoneLoginActivity fills with either a
	 * complete number or an empty string.
	 */
	private String phone;
	
	private LoginModel loginModel;
	
	/**
	 * Encrypted password from the latest click; set to empty when encryption throws so the
	 * emptiness check rejects it.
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
		setContentView(R.layout.activity_pass_login);
		// Read before initWidgets because initWidgets uses it to prefill the phone field.
		phone = getIntent().getStringExtra("phone_number");
		// Falls back to the package's default region when none has been chosen.
		regionId = (String) getPreferenceModel().getSystemProperties(
				"landing.selectedRegion",
				AreaPackageConfig.getDefaultRegion(), Types.STRING);
		websiteConfig =  DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(regionId);
		initWidgets();
	}
	

	private void initWidgets(){
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Focus goes to the container so neither text field is focused when the screen opens.
		phoneArea.setFocusableInTouchMode(true);
		phoneArea.requestFocus();
		
		// Registered before the prefill below, so setting the text already runs checkOutLegal and
		// sets the button state.
		phoneNumber.addTextChangedListener(new TextWatcher() {
			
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
				checkOutLegal();
			}
		});
		if (!Validators.isEmpty(getLoginedUser().getPhone())) {
			phoneNumber.setText(getLoginedUser().getPhone());
		}
		// Runs after the stored phone, so a number passed in the intent overrides the last
		// logged-in user's number.
		if (!Validators.isEmpty(phone)){
			phoneNumber.setText(phone);
		}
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
				checkOutLegal();
			}
		});
		
		passLogin.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				final LoginUser loginUser = new LoginUser();
				// The number sent comes from getPhoneText, while the completeness check uses the
				// displayed text length.
				loginUser.setPhone(phoneNumber.getPhoneText());
				String pass = passwordEdit.getText().toString();
				// Any exception during encryption leaves password empty, which sends control to
				// the error toast instead of a request.
				try {
					password = SecurityUtils.encrypt(pass, "YOUR_ENCRYPT_KEY");
				} catch (Exception e) {
					e.printStackTrace();
					password = "";
				}
				if (!Validators.isEmpty(password)){
					loginUser.setPassword(password);
					loginUser.setAutoLogin(false);
					loginUser.setRegionId(regionId);
					
					loginUser.setLoginMode(0);
					
					// The second argument is 0 here where SetNewPassActivity passes 3; the request
					// is made with auto-login off.
					loginModel = new LoginModel(PassLoginActivity.this, 0, websiteConfig, loginUser, handler, false, null, false, true);
					
					// requestLogin runs inside the scheduled task rather than directly in the
					// click handler.
					ThreadUtils.schedule(new Runnable() {
						
						@Override
						public void run() {
							Results results = loginModel.requestLogin();
							// Only success is handled here; on failure this task does nothing
							// further.
							if (results.isSuccess()) {
								// The stored record is flagged for auto-login even though the
								// request itself was made with it off.
								loginUser.setAutoLogin(true);
								loginUserDaoAdapter.addLoginUser(loginUser);
								Intent intent = new Intent(PassLoginActivity.this, MainActivity.class);
								startActivity(intent);	
								// Finishing removes this screen, so back from MainActivity does
								// not return to it.
								finish();
							}
						}
					});
					
				} else {
					ToastUtils.displayTextShort(PassLoginActivity.this, "登录失败，请稍后重试");
					LogUtils.error(TAG, "密码转码失败");
				}
			}
		});
		forgetPass.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent();
				// Only a 13-character entry counts as complete; anything else is passed as an
				// empty string.
				if (phoneNumber.length() == 13) {
					intent.putExtra("phone_number", phoneNumber.getPhoneText());
				} else {
					intent.putExtra("phone_number", "");
				}
				intent.setClass(PassLoginActivity.this, FindPassActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Called from both text watchers, so the button always reflects both fields. Example: 13 phone
	 * characters with an empty password give the gray disabled button; typing one password
	 * character switches it to the enabled blue one.
	 */
	private void checkOutLegal() {
		if (phoneNumber.getText().length() == 13 && passwordEdit.getText().length() > 0) {
			passLogin.setEnabled(true);
			passLogin.setBackgroundResource(R.drawable.btn_big_blue);
			passLogin.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			passLogin.setEnabled(false);
			passLogin.setBackgroundResource(R.drawable.bg_btn_get_vcode_gray);
			passLogin.setTextColor(Color.parseColor("#999999"));
		}
	}


}
