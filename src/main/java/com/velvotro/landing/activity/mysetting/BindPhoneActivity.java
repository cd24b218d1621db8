/*
 * Binds a phone number to the logged-in account, or changes it, depending on the FROM_TYPE intent
 * extra. The SMS code button sends a code request and, on success, starts a 61-second countdown
 * that keeps the button disabled. The confirm button checks the input lengths and posts the new
 * phone with the code. On success the new phone is written to the local login-user table, the
 * last-login config and the static logged-in user copies, and RESULT_OK is returned. Two flags
 * block a second request while one is in flight.
 */
package com.velvotro.landing.activity.mysetting;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.view.DelEditText;
import com.velvotro.landing.view.DelPhoneEditText;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;

/**
 * @Description: 绑定手机及更改手机
 **/
public class BindPhoneActivity extends BaseActivity{

    private static final String TAG = BindPhoneActivity.class.getSimpleName();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;//返回按钮
    @InjectView(R.id.title)
    private TextView title;//标题栏
    @InjectView(R.id.tipTv)
    private TextView tipTv;
    @InjectView(R.id.phoneEt)
    private DelPhoneEditText phoneEt;
    @InjectView(R.id.codeEt)
    private DelEditText codeEt;
    @InjectView(R.id.msgCodeBtn)
    private Button msgCodeBtn;
    @InjectView(R.id.confirmBtn)
    private Button confirmBtn;

    /**
     * Source type read from FROM_TYPE. It defaults to 0, the CREATE_CLASS value, when the extra is
     * missing. Only CHANGE_PHONE changes behavior; every other value is treated as a bind.
     */
    private int type = 0;
    //来源类型
    public static final int CREATE_CLASS = 0;//创建班级
    public static final int JOIN_CLASS = 1;//我要加入
    public static final int SCAN = 2;//扫描加入
    public static final int BIND_PHONE = 3;//绑定手机
    public static final int CHANGE_PHONE = 4;//更改手机
    public static final String FROM_TYPE = "from_type";
    public static final int REQUEST_BIND_PHONE = 5;//绑定手机的请求码

    /**
     * Set when a code request starts and cleared in both callbacks. This blocks repeat taps before
     * the countdown disables the button.
     */
    private boolean isRequestingCode = false;//判断是否在请求验证码
    /**
     * Cleared only on failure. After success the activity finishes, so the flag stays set.
     */
    private boolean isCommiting = false;//判断是否正在提交新手机号

    private CountDownTimer countDownTimer; // 定时器

    private LoginUserDaoAdapter loginUserDaoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();
        initData();
        initTitle();
        initView();
        initEvent();
    }

    private void initData() {
        type = getIntent().getIntExtra(FROM_TYPE, 0);
        LogUtils.debug(TAG, "来源：" + type);
    }

    //初始化标题栏视图
    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                BindPhoneActivity.this.finish();
            }
        });
        // CHANGE_PHONE shows the change title. Source types 0 to 3 all share the bind title.
        title.setText(type == CHANGE_PHONE ? "更改手机号" : "绑定手机号");
    }

    private void initView() {
        if (type == CHANGE_PHONE) {
            String phone = StringUtil.getPhone(getLoginedUser().getPhone());
            tipTv.setText("当前绑定手机号为" + phone + "，更改后可用新的手机号登录");
            confirmBtn.setText("确认更改");
        } else {
            tipTv.setText("应国家法律要求，互联网服务需进行账号实名。为保障蓝叮账号的正常使用，请完成手机号验证，感谢您的理解和支持。");
            confirmBtn.setText("绑定");
        }
        codeEt.setNeedRightBound(true);//判断是否需要作输入框宽度处理为了验证码字符长度显示正确
        codeEt.updateOffSet(120.0f);
    }

    private void initEvent() {
        // Runs 61000 ms with a tick each 1000 ms. Integer division truncates the remaining time,
        // so 45600 ms shows "45s".
        countDownTimer = new CountDownTimer(61 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                msgCodeBtn.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is enabled again and labelled for another
                // request.
                msgCodeBtn.setEnabled(true);
                msgCodeBtn.setText("重新获取");
                msgCodeBtn.setTextColor(getResources().getColor(R.color.color_head));
            }
        };

        msgCodeBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String phone = phoneEt.getPhoneText();
                // Only emptiness is checked here. The length check in validate applies just to the
                // confirm step.
                if (Validators.isEmpty(phone)) {
                    showToastShort("请输入手机号");
                } else {
                    if(!isRequestingCode) {
                        requestMsgCode(phone);
                    }
                }
            }
        });
        confirmBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!isCommiting && validate()) {
                    modifyPhone();
                }
            }
        });
    }

    private void requestMsgCode(String phone) {
        isRequestingCode = true;
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                isRequestingCode = false;
                showToastShort("发送成功");
                startTimer();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                isRequestingCode = false;
                if (!Validators.isEmpty(result.getMessage())) {
                    showToastShort(result.getMessage());
                }
            }
        });
        String url = getLoginedUser().getWebsiteConfig().getMpUrl() + "/login/getSmsCode.htm";
        Params params = new Params(url);
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("phone", phone);
        // Type 2 requests a code for changing the phone and 3 for binding. modifyPhone sends the
        // same mapping.
        paramMap.put("type", type == BindPhoneActivity.CHANGE_PHONE ? 2 : 3);
        Params mapParams = new Params(paramMap);
        task.execute(params, mapParams);
    }

    private void modifyPhone() {
        isCommiting = true;
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // The stored login user is fetched by the current region id, its phone is replaced
                // and it is saved back. A null return here would throw.
                LoginUser loginUser = loginUserDaoAdapter.getLoginUser(getLoginedUser().getWebsiteConfig().getRegionId());
                loginUser.setPhone(phoneEt.getPhoneText());
                loginUserDaoAdapter.modifyLoginUser(loginUser);
                //更新数据
                getLoginedUser().setPhone(phoneEt.getPhoneText());
                // The in-memory user and the last-login config are updated first. The same object
                // is then set as the static logged-in user on this base class and on
                // BaseFragmentActivity.
                ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
                //更新静态数据
                setLoginedUser(getLoginedUser());
                BaseFragmentActivity.setLoginedUser(getLoginedUser());
                // RESULT_OK is set before finish so a caller that started this screen for a result
                // receives it.
                setResult(RESULT_OK);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                isCommiting = false;
                if (!Validators.isEmpty(result.getMessage())) {
                    showToastShort(result.getMessage());
                }
            }
        });
        String url = getLoginedUser().getWebsiteConfig().getMpUrl() + "/login/modifyInfoByPhone.htm";
        Params params = new Params(url);
        HashMap<String, Object> paramMap = new HashMap<>();
        // The phone field appears as both key/keyValue and phone, along with the trimmed SMS code.
        paramMap.put("key", "phone");
        paramMap.put("keyValue", phoneEt.getPhoneText());
        paramMap.put("phone", phoneEt.getPhoneText());
        paramMap.put("smsCode", codeEt.getEditableText().toString().trim());
        paramMap.put("type", type == BindPhoneActivity.CHANGE_PHONE ? 2 : 3);
        Params mapParams = new Params(paramMap);
        task.execute(params, mapParams);
    }

    /**
     * Passes only when the trimmed phone text is exactly 13 characters and the trimmed code
     * exactly 4. For example, a 12-character phone shows the phone error and never checks the
     * code.
     */
    private boolean validate() {
        boolean isValidate = false;
        String phone = phoneEt.getEditableText().toString().trim();
        if (phone.length() != 13) {
            showToastShort("请输入正确的手机号码");
        } else {
            String code = codeEt.getEditableText().toString().trim();
            if (code.length() != 4) {
                showToastShort("验证码错误");
            } else {
                isValidate = true;
            }
        }
        return isValidate;
    }

    // 开启定时器
    private void startTimer() {
        // The button is disabled and greyed before the countdown. The null check covers a call
        // after onDestroy has cleared the timer.
        msgCodeBtn.setEnabled(false);
        msgCodeBtn.setTextColor(getResources().getColor(R.color.color_999999));
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled so no tick or finish callback touches the button after
        // destruction. Nulling the timer makes later startTimer calls do nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
