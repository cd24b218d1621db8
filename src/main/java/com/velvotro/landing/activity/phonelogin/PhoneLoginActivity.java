/*
 * Starts phone-number login by requesting an SMS code. onCreate loads the selected region's
 * website config. initWidgets then ties the get-code button's enabled state to the phone field
 * being 13 characters long. Pressing the button disables it, and getVcodeTask posts the number to
 * the config's getSmsCode endpoint. Both callbacks re-enable the button: success opens
 * CheckoutVcodeActivity with the number and failure shows the returned message. A separate link
 * opens PassLoginActivity for password login instead.
 */
package com.velvotro.landing.activity.phonelogin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.WebsiteConfig;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.DelPhoneEditText;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.HashMap;

/**
 * 手机号登录页
 */
public class PhoneLoginActivity extends BaseActivity {
	
	/**
	 * Extra key for the activities this screen opens; PassLoginActivity reads the same literal.
	 */
	public static final String PHONE_NUMBER = "phone_number";
	
	private static final String TAG = PhoneLoginActivity.class.getSimpleName();
	
	@InjectView(R.id.checkout_vcode)
	private Button getVcode;
	
	@InjectView(R.id.passLogin)
	private TextView passLogin;
	
	@InjectView(R.id.phoneNumber)
	private DelPhoneEditText phoneNumber;
	
	@InjectView(R.id.phone_area)
	private RelativeLayout phoneArea;
	
	@InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
	
	
	private String regionId;
	
	/**
	 * Loaded in onCreate and needed by getVcodeTask for the base URL.
	 */
	private WebsiteConfig websiteConfig;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.debug(TAG, "onCreate");
		setContentView(R.layout.activity_phone_vcode_login);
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
		
		phoneArea.setFocusableInTouchMode(true);
		phoneArea.requestFocus();
		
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
				// Exactly 13 characters enables the blue button; for example 12 or 14 leaves it
				// gray and disabled.
				if (s.length() == 13) {
					getVcode.setEnabled(true);
					getVcode.setBackgroundResource(R.drawable.btn_big_blue);
					getVcode.setTextColor(Color.parseColor("#FFFFFF"));
				} else {
					getVcode.setEnabled(false);
					getVcode.setBackgroundResource(R.drawable.bg_btn_get_vcode_gray);
					getVcode.setTextColor(Color.parseColor("#999999"));
				}
			}
		});
		if (!Validators.isEmpty(getLoginedUser().getPhone())) {
			phoneNumber.setText(getLoginedUser().getPhone());
		}
		// Repeats the watcher's enabling step for a prefilled number that is already complete.
		if (phoneNumber.length() == 13) {
			getVcode.setEnabled(true);
			getVcode.setBackgroundResource(R.drawable.btn_big_blue);
			getVcode.setTextColor(Color.parseColor("#FFFFFF"));
		}
		
		getVcode.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// Disabled before the request so the code cannot be requested twice at once; both
				// callbacks of getVcodeTask enable it again.
				getVcode.setEnabled(false);
				getVcodeTask();
			}
		});
		passLogin.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent();
				// An incomplete number is passed as an empty string, which PassLoginActivity skips
				// when prefilling.
				if (phoneNumber.length() == 13) {
						intent.putExtra(PHONE_NUMBER, phoneNumber.getPhoneText());
					} else {
						intent.putExtra(PHONE_NUMBER, "");
					}
				intent.setClass(PhoneLoginActivity.this, PassLoginActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void getVcodeTask() {
		BaseHttpTask VcodeTask = new BaseHttpTask(
				PhoneLoginActivity.this, false);
		VcodeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results results) {
				// This screen stays open, so returning from code entry lands here with the button
				// usable again.
				getVcode.setEnabled(true);
				Intent intent = new Intent();
				intent.setClass(PhoneLoginActivity.this, CheckoutVcodeActivity.class);
				intent.putExtra(PHONE_NUMBER, phoneNumber.getPhoneText());
				startActivity(intent);
			}

		});
		VcodeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Results results) {
				// Re-enabled on failure too, so the user can retry after reading the message.
				getVcode.setEnabled(true);
				ToastUtils.displayTextShort(PhoneLoginActivity.this,
						results.getMessage());
			}
		});
		// The base URL comes from the region's website config, so the code request goes to that
		// region's endpoint.
		String httpUrl = websiteConfig.getMpUrl()+"/login/getSmsCode.htm";
		Params params = new Params(httpUrl);
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("phone", phoneNumber.getPhoneText());
		paramsMap.put("type", 1);
		Params parameters = new Params(paramsMap);
		// The URL and the form parameters go to execute as two separate Params, URL first.
		VcodeTask.execute(params, parameters);
	
	}




}
