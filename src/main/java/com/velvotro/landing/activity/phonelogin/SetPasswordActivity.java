/*
 * Screen shown after a phone login that lets the user set a password or skip straight to the main
 * screen. onCreate must call getIntentExtra before saveLoginUser, because saveLoginUser writes to
 * the LoginUser read from the intent and saves it again with auto-login on. The confirm button is
 * enabled only while the edit box holds text. Pressing it encrypts the typed text into the
 * password field, and changePassword posts that to the region's modifyPwd endpoint. On success the
 * stored user and the in-memory user both get the new password and login mode 0, and the app moves
 * to MainActivity, which is also where skip and back lead.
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
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.LoginUserDaoAdapter;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.WebsiteConfig;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.SecurityUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.DelEditText;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.HashMap;

/**
 * 设置密码页面
 */
public class SetPasswordActivity extends BaseActivity {
    private static final String TAG = SetPasswordActivity.class.getSimpleName();
    @InjectView(R.id.password_edit)
    private DelEditText passwordEdit;    // 密码编辑框
    /**
     * Holds the intent's password until a confirm click replaces it with the encrypted text; the
     * success callback stores whatever it holds at that point.
     */
    private String password;    // 密码
    @InjectView(R.id.register_login)
    private Button registerLogin;    // 确认按钮
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;    // 回退按钮
    @InjectView(R.id.jump_over)
    private TextView jumpOver;    // 跳过按钮
    @InjectView(R.id.password_area)
    private RelativeLayout passwordArea;    // 密码输入框区域
    @InjectView(R.id.togglePwd)
    private ToggleButton togglePwd;    // 显示或隐藏密码开关
    private String phone;    // 电话
    private WebsiteConfig websiteConfig;    // 网站配置信息
    /**
     * Region key used to look up websiteConfig; it falls back to AreaPackageConfig's default
     * region when none was selected.
     */
    private String regionId;    // 地域id
    private String smsCode;    // 短信验证码
    /**
     * Fetched from DBManager when the instance is constructed, before onCreate runs.
     */
    private LoginUserDaoAdapter loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();
    private LoginUser loginUser;    // 当前登录用户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate");
        setContentView(R.layout.activity_set_password);
        // Must run first, because saveLoginUser and changePassword depend on the loginUser and
        // websiteConfig set here.
        getIntentExtra();    // 获取intent数据
        saveLoginUser();    // 保存当前用户
        initWidgets();    // 初始化控件
    }

    /**
     * 保存当前用户
     */
    private void saveLoginUser() {
        // Saves the user again with auto-login on and the password passed in the intent, before
        // any new password is chosen on this screen.
        password = getIntent().getStringExtra("password");
        loginUser.setAutoLogin(true);
        loginUser.setPassword(password);
        loginUserDaoAdapter.addLoginUser(loginUser);    // 保存
    }

    /**
     * 获取intent数据
     */
    private void getIntentExtra() {
        loginUser = (LoginUser) getIntent().getSerializableExtra("login_user");
        phone = getIntent().getStringExtra("phone_number");
        smsCode = getIntent().getStringExtra("sms_code");
        regionId = (String) getPreferenceModel().getSystemProperties("landing.selectedRegion", AreaPackageConfig
                .getDefaultRegion(), Types.STRING);
        // Each region has its own config, so the host in changePassword's request URL follows the
        // selected region.
        websiteConfig = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(regionId);
    }

    /**
     * 初始化界面控件
     */
    private void initWidgets() {
        // The back arrow is hidden and skip is shown, so every way off this screen (skip, back,
        // success) leads forward to MainActivity.
        returnBtn.setVisibility(View.GONE);
        jumpOver.setVisibility(View.VISIBLE);
        jumpOver.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SetPasswordActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Focus goes to the surrounding area rather than the edit box, so the box is not focused
        // when the screen opens.
        passwordArea.setFocusableInTouchMode(true);
        passwordArea.requestFocus();

        // 点击开关时编辑框同时显示和隐藏密码
        togglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Refocuses the box and sets the cursor at the length of the trimmed text, which
                // is the end of the text unless it has leading or trailing spaces.
                passwordEdit.requestFocus();
                passwordEdit.requestFocusFromTouch();
                passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
            }
        });
        passwordEdit.setFilters(getPasswordInputFilter());
        passwordEdit.setNeedRightBound(true);
        passwordEdit.updateOffSet(50.0f);

        // 密码改变监听
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // One character is enough to enable the button; no length or content rule is
                // checked here.
                if (editable.length() > 0) {
                    registerLogin.setEnabled(true);
                    registerLogin.setBackgroundResource(R.drawable.btn_big_blue);
                    registerLogin.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    registerLogin.setEnabled(false);
                    registerLogin.setBackgroundResource(R.drawable.bg_btn_get_vcode_gray);
                    registerLogin.setTextColor(Color.parseColor("#999999"));
                }
            }
        });

        // 修改密码按钮的点击监听
        registerLogin.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                try {
                    // Overwrites password with the encrypted text, which is what changePassword
                    // sends and what the success callback later stores.
                    password = SecurityUtils.encrypt(passwordEdit.getText().toString(),
                            "YOUR_AES_KEY_16B");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty result shows a failure toast instead of sending a request.
                if (!Validators.isEmpty(password)) {
                    changePassword();
                } else {
                    ToastUtils.displayTextShort(SetPasswordActivity.this, "设置密码失败，请稍后重试");
                }
            }
        });
    }

    /**
     * 更改密码
     */
    private void changePassword() {
        BaseHttpTask passwordTask = new BaseHttpTask(this, false);
        // 设置成功后的回调
        passwordTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                // Updates both the database record and the session user from getLoginedUser, so
                // later reads of either see the encrypted password and login mode 0.
                loginUser.setLoginMode(0);
                loginUser.setAutoLogin(true);
                loginUser.setPassword(password);
                loginUserDaoAdapter.addLoginUser(loginUser);
                getLoginedUser().setPassword(password);
                getLoginedUser().setLoginMode(0);
                Intent intent = new Intent();
                intent.setClass(SetPasswordActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // 设置失败后的回调
        passwordTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // On failure the user stays on this screen and sees the server's message.
                showToastShort(result.getMessage());
            }
        });
        // The URL and the body map go to the task as two Params, in that order; the body sets
        // needPassword to 0 and newPassword to the encrypted text.
        String httpUrl = websiteConfig.getMpUrl() + "/login/modifyPwd.htm";
        Params param1 = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("needPassword", 0);
        paramsMap.put("newPassword", password);
        Params param2 = new Params(paramsMap);
        passwordTask.execute(param1, param2);
    }

    /**
     * 返回
     */
    @Override
    protected void onBackPress() {
        // Back is overridden to go forward to MainActivity, the same as skip, instead of returning
        // to the earlier login steps.
        LogUtils.debug(TAG, "onBackPress");
        Intent intent = new Intent();
        intent.setClass(SetPasswordActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
