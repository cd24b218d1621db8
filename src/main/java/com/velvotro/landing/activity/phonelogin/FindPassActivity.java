/*
 * Password recovery, first step: the user enters a phone number or finds it prefilled, requests an
 * SMS code, and has it checked by the server before moving on to SetNewPassActivity. Both input
 * watchers call checkOutLegal, which enables the next button only for a 13-character phone field
 * and a 4-character code. getVcodeTask sends a type-0 code request, and only on success does it
 * disable the resend button and start the 61-second countDownTimer. checkOutVcode posts the phone,
 * code and type 0 for verification, and onDestroy cancels the timer.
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
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.DelEditText;
import com.velvotro.landing.view.DelPhoneEditText;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.HashMap;

public class FindPassActivity extends BaseActivity {

    private static final String TAG = FindPassActivity.class.getSimpleName();

    private CountDownTimer countDownTimer;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.phone_area)
    private RelativeLayout phoneArea;

    @InjectView(R.id.phoneNumber)
    private DelPhoneEditText phoneNumber;

    @InjectView(R.id.vcode_number)
    private DelEditText vcodeNumber;

    @InjectView(R.id.msgCodeBtn)
    private Button msgCodeBtn;

    @InjectView(R.id.nextBtn)
    private Button nextBtn;

    /**
     * Optional "phone_number" extra. When it is non-empty it is written into the phone field after
     * the logged-in user's phone, so it wins.
     */
    private String phone;

    private String regionId;

    /**
     * Loaded in onCreate for the stored region, or for the default region when none is stored;
     * both requests build their URL from its getMpUrl.
     */
    private WebsiteConfig websiteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass);
        phone = getIntent().getStringExtra("phone_number");
        regionId = (String) getPreferenceModel().getSystemProperties("landing.selectedRegion", AreaPackageConfig.getDefaultRegion(), Types.STRING);
        websiteConfig = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(regionId);
        initWidgets();
    }

    private void initWidgets() {
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Putting focus on the container keeps it off both input fields when the screen opens.
        phoneArea.setFocusableInTouchMode(true);
        phoneArea.requestFocus();

        // Registered before the prefill below, so the setText calls trigger checkOutLegal and the
        // next button reflects the prefilled number.
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkOutLegal();
            }
        });

        if (!Validators.isEmpty(getLoginedUser().getPhone())) {
            phoneNumber.setText(getLoginedUser().getPhone());
        }

        if (!Validators.isEmpty(phone)) {
            phoneNumber.setText(phone);
        }
        vcodeNumber.updateOffSet(101);
        vcodeNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkOutLegal();
            }
        });

        // The 61 s countdown with one-second ticks, where the label is the truncated seconds left.
        // It is started only from getVcodeTask's success callback, so a failed send leaves the
        // button usable.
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

        msgCodeBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Compares the length of the field's full text with 13 and only then requests a
                // code; any other length just shows a toast.
                if (phoneNumber.length() == 13) {
                    getVcodeTask();
                } else {
                    ToastUtils.displayTextShort(FindPassActivity.this, "请输入正确的手机号码");
                }
            }
        });

        nextBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                checkOutVcode();
            }
        });
    }

    private void checkOutVcode() {
        // Posts phoneNumber.getPhoneText(), the typed code and type 0 to checkSmsCode.htm. On
        // success it opens SetNewPassActivity with that phone and leaves this screen on the back
        // stack. On failure it shows the server message and clears the code field, which disables
        // the next button through its watcher.
        BaseHttpTask checkTask = new BaseHttpTask(this, true);
        checkTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                Intent intent = new Intent();
                intent.setClass(FindPassActivity.this, SetNewPassActivity.class);
                intent.putExtra("phone_number", phoneNumber.getPhoneText());
                startActivity(intent);
            }
        });
        checkTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(FindPassActivity.this, result.getMessage());
                vcodeNumber.setText("");
            }
        });
        String httpUrl = websiteConfig.getMpUrl() + "/login/checkSmsCode.htm";
        Params params1 = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("phone", phoneNumber.getPhoneText());
        paramsMap.put("smsCode", vcodeNumber.getText().toString());
        paramsMap.put("type", 0);
        Params params2 = new Params(paramsMap);
        checkTask.execute(params1, params2);
    }

    private void checkOutLegal() {
        // For example, a 13-character phone with a 3-character code keeps the button disabled and
        // grey; typing the fourth character enables it and switches it to the blue background.
        if (phoneNumber.getText().length() == 13 && vcodeNumber.getText().length() == 4) {
            nextBtn.setEnabled(true);
            nextBtn.setBackgroundResource(R.drawable.btn_big_blue);
            nextBtn.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            nextBtn.setEnabled(false);
            nextBtn.setBackgroundResource(R.drawable.bg_btn_get_vcode_gray);
            nextBtn.setTextColor(Color.parseColor("#999999"));
        }
    }

    //请求网络服务
    private void getVcodeTask() {
        // The success path disables the button, starts the countdown and moves focus to the code
        // field. The fail path re-enables the button and restores its colour but leaves its text
        // as it was.
        BaseHttpTask VcodeTask = new BaseHttpTask(this, false);
        VcodeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                msgCodeBtn.setEnabled(false);
                msgCodeBtn.setTextColor(Color.parseColor("#999999"));
                if (countDownTimer != null)
                    countDownTimer.start();
                vcodeNumber.setFocusableInTouchMode(true);
                vcodeNumber.requestFocus();
                ToastUtils.displayTextShort(FindPassActivity.this, "发送成功");
            }
        });

        VcodeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                msgCodeBtn.setEnabled(true);
                msgCodeBtn.setTextColor(Color.parseColor("#20ABFE"));
                vcodeNumber.setText("");
                ToastUtils.displayTextShort(FindPassActivity.this, result.getMessage());
            }
        });
        String httpUrl = websiteConfig.getMpUrl() + "/login/getSmsCode.htm";
        Params params1 = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("phone", phoneNumber.getPhoneText());
        paramsMap.put("type", 0);
        Params params2 = new Params(paramsMap);
        VcodeTask.execute(params1, params2);
    }

    @Override
    protected void onDestroy() {
        // Cancelled so that no tick updates the button after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
