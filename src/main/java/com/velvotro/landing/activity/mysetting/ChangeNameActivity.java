/*
 * Lets the logged-in user edit their nickname. The current value arrives in the PARAM_CONTENT
 * extra and pre-fills the edit field. The Save button in the title bar runs checkData and then
 * submitChange, which posts the new name to the server. On success the same LoginedUser instance
 * is written to the saved login info, to both base-activity holders and to the local class-member
 * table, and RESULT_OK goes back to the caller. The Save button is disabled while the request runs
 * and is re-enabled only on failure.
 */
package com.velvotro.landing.activity.mysetting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.BaseFragmentActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.view.DelEditText;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改姓名
 */
public class ChangeNameActivity extends BaseActivity {

    /**
     * Intent extra key for the current name. A missing or empty value leaves the field blank, and
     * any valid entry then counts as a change in submitChange.
     */
    public static final String PARAM_CONTENT = "param_content";

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.rightBtn2)
    private Button rightBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.contentEt)
    private DelEditText contentEditText;

    LoginedUser loginedUser;
    private String content;

    /**
     * Fetched when the activity is constructed. It is used only after a successful save, to rename
     * this user's own member row.
     */
    private ClazzMemberDao clazzMemberDao = DBManager.getClazzMemberDao();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_name);

        // initData runs after setContentView because it writes into contentEditText.
        initData();

        initTitle();
    }

    private void initData() {
        loginedUser = this.getLoginedUser();
        content = getIntent().getStringExtra(PARAM_CONTENT);
        if (!Validators.isEmpty(content)) {
            contentEditText.setText(content);
            // Puts the cursor after the pre-filled text so that typing appends to it.
            contentEditText.setSelection(content.length());
        }

    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        title.setText("修改姓名");

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("保存");
        rightBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View paramView) {
                // 校验网络和输入
                final String newContent = contentEditText.getText().toString().trim();
                // Rejected input leaves the button enabled, so the user can edit the name and tap
                // again.
                if (!checkData(newContent)) {
                    return;
                }

                // Stays disabled unless the request fails; on success the activity finishes
                // instead.
                rightBtn.setEnabled(false);
                submitChange(newContent);
            }
        });
    }

    /**
     * Returns true only when a network is available and the text's getRealLength lies in 4..16
     * inclusive. For example, a value measuring 3 or 17 shows the length toast and returns false.
     * The network is checked first, so an offline user sees only the connection message.
     */
    private boolean checkData(String text) {
        boolean resultVal = false;

        // 判断是否有网络
        if (!ContextUtils.isNetworkAvailable(ChangeNameActivity.this)) {
            showToastShort("请先连接Wifi或蜂窝网络");

        } else if (text == null || StringUtil.getRealLength(text) > 16 || StringUtil.getRealLength(text) < 4) {
            showToastShort("请输入4-16个字符的姓名，便于沟通！");

        } else {
            resultVal = true;
        }

        return resultVal;
    }

    private void submitChange(final String newContent) {
        // An unchanged name skips the request and finishes without setResult, so the caller
        // receives the default cancelled result.
        if (newContent.equals(content)) {
            finish();
            return;
        }

        BaseHttpTask userInfoTask = new BaseHttpTask(this, false);
        userInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            public void successCallback(Results paramResults) {
                // Stops the change-name tip from showing once a name has been saved.
                getNoticeDB().setBooleanValue("show_change_name_tip", false);

                // The pinyin is read as a String from the success result. The data callback below
                // reads the response's pinyin field as a String.
                String pinyin=(String) paramResults.getObject();
                loginedUser.setNickName(newContent);
                ApplicationConfigHelper.setLastLoginUserInfo(loginedUser);
                setLoginedUser(loginedUser);
                BaseFragmentActivity.setLoginedUser(loginedUser);
                // Keeps this user's row in the local class-member table in step with the server,
                // found by user id and user type value, and stores the new name with its pinyin.
                clazzMemberDao.updateNameByIdAndType(loginedUser.getLdUserId(), loginedUser.getUserType().getValue(), newContent,pinyin);

                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        userInfoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results paramResults) {
                rightBtn.setEnabled(true);
                showToastShort(paramResults.getMessage());
            }
        });
        userInfoTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject paramJSONObject) throws JSONException {
                return paramJSONObject.getString("pinyin");
            }
        });
        // The base URL comes from the logged-in user's website config.
        String httpURL = loginedUser.getWebsiteConfig().getMpUrl() + "/user/userInfoModify.htm";
        Params params = new Params(httpURL);

        // The endpoint takes a generic key/keyValue pair, and the key nickName selects the field
        // being changed.
        Map<String, Object> bodyParams = new HashMap();
        bodyParams.put("key", "nickName");
        bodyParams.put("keyValue", newContent);
        Params bodyParams1 = new Params(bodyParams);

        userInfoTask.execute(params, bodyParams1);
    }
}
