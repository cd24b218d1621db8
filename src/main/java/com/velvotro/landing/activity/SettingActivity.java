/*
 * Settings screen. It sets the title and makes the back button close the page. Three rows each
 * open their own screen through the open helper. The logout button shows a confirmation dialog,
 * and only its confirm button ends this activity with a result code. No logout work happens here.
 */
package com.velvotro.landing.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.view.CommonTwoBtnDialog;
import com.selmelia.andframe.bigapple.ioc.InjectView;

/**
 * 设置：新消息提醒、通用、关于和退出登录。退出登录返回结果111，由MainActivity完成注销
 */
public class SettingActivity extends BaseActivity {

    /**
     * Result code read by the caller. Any value other than RESULT_OK or RESULT_CANCELED simply
     * passes through to it.
     */
    private static final int RESULT_LOGOUT = 111;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.newMsgLayout)
    private View newMsgLayout;

    @InjectView(R.id.commonLayout)
    private View commonLayout;

    @InjectView(R.id.aboutLayout)
    private View aboutLayout;

    @InjectView(R.id.logoutBtn)
    private View logoutBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view field is used only after this call, because the fields are filled from the
        // layout that is set here.
        setContentView(R.layout.setting_activity);

        title.setText("设置");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        open(newMsgLayout, NewMessageNoticeActivity.class);
        open(commonLayout, CommonActivity.class);
        open(aboutLayout, AboutActivity.class);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonTwoBtnDialog(SettingActivity.this, R.style.dialog, "确定退出登录？", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result is set before finish so that it reaches the caller's
                                // onActivityResult.
                                setResult(RESULT_LOGOUT);
                                finish();
                            }
                        }, "取消", null).show();
            }
        });
    }

    /**
     * Binds one row to start the given activity. The class is final so that the anonymous listener
     * can capture it.
     */
    private void open(View item, final Class<?> activity) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, activity));
            }
        });
    }
}
