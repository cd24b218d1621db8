/*
 * Asks the user for a six-character class code, looks the class up on the server and, on success,
 * opens JoinClassActivity with the returned class. onCreate sets the layout, then initTitle wires
 * the back button and initView wires the next button. The click handler stores the typed code in
 * classCode, and the data callback reads that field again when it parses the response. The success
 * callback forwards the parsed Clazz and a DINGDING apply type as intent extras, while the failure
 * callback only shows the server's message.
 */
package com.velvotro.landing.activity.crateclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.ApplyTypeEnums;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;

/**
 * 输入蓝叮小班号界面
 */
public class InputClassNumActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private ImageButton returnBtn;

    @InjectView(R.id.nextBtn)
    private Button nextBtn;

    @InjectView(R.id.classCodeEdText)
    private EditText classCodeEdText;

    /**
     * Set on each next-button click and read again when the response is parsed, so the parsed
     * class is paired with the code from the most recent click.
     */
    private String classCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because initTitle and initView configure views that come from
        // it.
        setContentView(R.layout.class_c_input_classnum);
        initTitle();
        initView();
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("加入班级");
    }

    private void initView() {

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classCode = classCodeEdText.getText().toString();
                // Any entry whose length is not exactly six characters is rejected before a
                // request is made: "12345" or an empty box shows the toast, while "123456"
                // proceeds. Only the length is checked, so six letters also pass.
                if (Validators.isEmpty(classCode) || classCode.length() != 6) {
                    ToastUtils.displayTextShort(InputClassNumActivity.this, "请输入6位班级蓝叮号");
                    return;
                }

                BaseHttpTask classInfoTask = new BaseHttpTask(InputClassNumActivity.this, false);
                classInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                    @Override
                    public void successCallback(Results result) {
                        // The object here is whatever the data callback returned, a Clazz built
                        // from the response.
                        Clazz clazz = (Clazz) result.getObject();
                        Intent intent = new Intent(InputClassNumActivity.this, JoinClassActivity.class);
                        intent.putExtra("class_info", clazz);
                        // JoinClassActivity reads both keys, and the apply type is sent on with
                        // its join request.
                        intent.putExtra("apply_type", ApplyTypeEnums.DINGDING.getValue());
                        startActivity(intent);
                    }

                });
                classInfoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                    @Override
                    public void failCallback(Results result) {
                        ToastUtils.displayTextShort(InputClassNumActivity.this, result.getMessage());
                    }

                });
                classInfoTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                    @Override
                    public Object dataCallback(JSONObject jsonObject) throws JSONException {
                        // Runs when the response arrives and builds the Clazz from the JSON
                        // together with the code stored on click.
                        return JsonEntityUtils.getClazz(jsonObject, classCode);
                    }
                });
                // The endpoint is built from the logged-in user's site configuration.
                String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/info.htm";
                Params urlParams = new Params(httpUrl);
                HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                // The class code is sent under the key cCode.
                paramsMap.put("cCode", classCode);
                Params dataParams = new Params(paramsMap);

                // URL params go first and body params second; the callbacks are registered before
                // execute so they are in place when the task finishes.
                classInfoTask.execute(urlParams, dataParams);
            }

        });
    }

}
