/*
 * Second step of phone login: it shows where the SMS code was sent, runs a 61-second resend
 * countdown, and submits the phone number plus the typed four-character code through LoginModel.
 * The code field's watcher gates the submit button. The shared countDownTimer drives the resend
 * button's label and enabled state, and getVcodeTask asks for a new code. After a successful login
 * the server's isReg value decides between two paths: store the user and open MainActivity, or
 * pass the user, the returned password and the code on to SetPasswordActivity. onDestroy cancels
 * the timer.
 */
package com.velvotro.landing.activity.phonelogin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.velvotro.landing.model.LoginModel;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.utils.ThreadUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.DelEditText;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.HashMap;
import java.util.Map;

public class CheckoutVcodeActivity extends BaseActivity {

    private static final String TAG = CheckoutVcodeActivity.class.getSimpleName();

    /**
     * Extra key under which the LoginUser is put into the SetPasswordActivity intent; PASSWORD and
     * SMS_CODE below key the server-returned password and the typed code in that same intent.
     */
    public final static String LOGIN_USER = "login_user";

    public final static String PASSWORD = "password";

    public final static String SMS_CODE = "sms_code";

    private LoginModel loginModel;

    /**
     * Fetched once when the activity is constructed; it is used only on the isReg == 0 path, to
     * store the logged-in user.
     */
    private LoginUserDaoAdapter loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.already_send)
    private TextView alreadySend;

    @InjectView(R.id.vcode_number)
    private DelEditText vcodeNumber;

    @InjectView(R.id.msgCodeBtn)
    private Button msgCodeBtn;

    @InjectView(R.id.checkout_vcode)
    private Button checkoutVcode;

    /**
     * Phone number taken from the "phone_number" extra; it is formatted by StringUtil.getPhone for
     * the label and sent unchanged with both the resend request and the login.
     */
    private String phone;

    private String regionId;

    /**
     * Server config for the region read in getIntentExtra; its getMpUrl base builds the SMS
     * request URL, and the whole object is handed to LoginModel.
     */
    private WebsiteConfig websiteConfig;

    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate");
        setContentView(R.layout.activity_vcode_checkout);
        //得到传递过来的值的信息
        getIntentExtra();
        initWidgets();
    }

    //得到传递来的资源
    private void getIntentExtra() {
        phone = getIntent().getStringExtra("phone_number");
        // Falls back to AreaPackageConfig's default region when nothing is stored under this
        // preference key.
        regionId = (String) getPreferenceModel().getSystemProperties("landing.selectedRegion", AreaPackageConfig.getDefaultRegion(), Types.STRING);
        websiteConfig = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(regionId);
    }

    //初始化操作
    private void initWidgets() {
        //返回的点击事件
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //验证码的监听事件
        vcodeNumber.updateOffSet(95);
        vcodeNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // 监听验证码框，当输入4位时可以点击
            @Override
            public void afterTextChanged(Editable editable) {
                // Exactly four characters enables submit; any other length disables it and greys
                // it out, including after the field is cleared on a failed login. For example,
                // typing a fifth character disables it again.
                if (editable.length() == 4) {
                    checkoutVcode.setEnabled(true);
                    checkoutVcode.setBackgroundResource(R.drawable.btn_big_blue);
                    checkoutVcode.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    checkoutVcode.setEnabled(false);
                    checkoutVcode.setBackgroundResource(R.drawable.bg_btn_get_vcode_gray);
                    checkoutVcode.setTextColor(Color.parseColor("#999999"));
                }
            }
        });
        //填入手机号
        alreadySend.setText("短信验证码已发送至+86 " + StringUtil.getPhone(phone));

        //开启定时任务
        countDownTimer = new CountDownTimer(61 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                msgCodeBtn.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                msgCodeBtn.setEnabled(true);
                msgCodeBtn.setText("重新获取");
                msgCodeBtn.setTextColor(Color.parseColor("#20ABFE"));
            }
        };

        if (countDownTimer != null)
            countDownTimer.start();

        //重新获取按钮
        msgCodeBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The request is fired and the countdown restarted at once, without waiting for a
                // reply; if the request fails, getVcodeTask's fail callback cancels the timer and
                // re-enables the button.
                getVcodeTask();
                msgCodeBtn.setEnabled(false);
                msgCodeBtn.setTextColor(Color.parseColor("#999999"));
                if (countDownTimer != null)
                    countDownTimer.start();
            }
        });

        //此处是手机登录
        checkoutVcode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                //从配置中得到所选区域
                String regionId = (String) getPreferenceModel().getSystemProperties("landing.selectedRegion", AreaPackageConfig.getDefaultRegion(), Types.STRING);
                final LoginUser loginUser = new LoginUser();
                loginUser.setPhone(phone);
                loginUser.setAutoLogin(false);
                loginUser.setRegionId(regionId);
                loginUser.setLoginMode(1);

                // A new LoginModel is built on each click around the current code text;
                // requestLogin runs inside the Runnable handed to ThreadUtils.schedule.
                loginModel = new LoginModel(CheckoutVcodeActivity.this, 1,
                        websiteConfig, loginUser, handler, false, vcodeNumber.getText().toString(), false, true);

                ThreadUtils.schedule(new Runnable() {
                    @Override
                    public void run() {
                        Results results = loginModel.requestLogin();
                        if (results.isSuccess()) {
                            // On success the result object is read as a map holding an Integer
                            // "isReg" and a String "password". If isReg is 0, the user is stored
                            // with auto-login on and that password, MainActivity opens, and this
                            // screen finishes. Any other value sends the user, phone, password and
                            // typed code to SetPasswordActivity and keeps this screen on the back
                            // stack.
                            Map<String, Object> param = (Map<String, Object>) results.getObject();
                            int isReg = (Integer) param.get("isReg");
                            String password = (String) param.get("password");
                            if (isReg == 0) {
                                loginUser.setAutoLogin(true);
                                loginUser.setPassword(password);
                                loginUserDaoAdapter.addLoginUser(loginUser);
                                Intent intent = new Intent(CheckoutVcodeActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(CheckoutVcodeActivity.this, SetPasswordActivity.class);
                                intent.putExtra(LOGIN_USER, loginUser);
                                intent.putExtra("phone_number", phone);
                                intent.putExtra(PASSWORD, password);
                                intent.putExtra(SMS_CODE, vcodeNumber.getText().toString());
                                startActivity(intent);
                            }
                        } else {
                            // The field is cleared through handler.post; the text watcher then
                            // disables the submit button.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    vcodeNumber.setText("");
                                }
                            });

                        }
                    }
                });
            }
        });
    }

    private void getVcodeTask() {
        // Requests a fresh code for phone with type 1 from the region's getSmsCode.htm endpoint;
        // the URL and the parameter map go to execute as two separate Params.
        BaseHttpTask VcodeTask = new BaseHttpTask(CheckoutVcodeActivity.this, false);
        VcodeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                ToastUtils.displayTextShort(CheckoutVcodeActivity.this, "发送成功");
            }
        });
        VcodeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                msgCodeBtn.setEnabled(true);
                msgCodeBtn.setText("重新获取");
                msgCodeBtn.setTextColor(Color.parseColor("#20ABFE"));
                // 保留计时器以便再次获取时重新计时
                if (countDownTimer != null) {
                    // Cancelling stops the remaining ticks from overwriting the resend label just
                    // restored above; the same timer object restarts on the next click.
                    countDownTimer.cancel();
                }
                vcodeNumber.setText("");
                ToastUtils.displayTextShort(CheckoutVcodeActivity.this, result.getMessage());
            }
        });
        String httpUrl = websiteConfig.getMpUrl() + "/login/getSmsCode.htm";
        Params params1 = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("phone", phone);
        paramsMap.put("type", 1);
        Params params2 = new Params(paramsMap);
        VcodeTask.execute(params1, params2);
    }

    @Override
    protected void onDestroy() {
        // Cancelled so that onTick and onFinish no longer touch this screen's views once it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
