/*
 * Shows the score-posting tutorial for a class whose id arrives in the intent, with one button
 * that opens the photo capture screen and one that opens a web tutorial page. onCreate sets the
 * layout first and then runs initData, initTitle and initEvent in that order, because the injected
 * views are used only after setContentView. The activity also serves as the OCR manager's
 * credential provider: initData registers it, and getFederationToken fetches a token from the
 * server with a blocking POST. That method turns an empty response, a "success" value other than
 * "1", a missing data object or a caught exception into an empty string.
 */
package com.velvotro.landing.activity.classcircle;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.ocr.NorleTiaCredentialProvider;
import com.norletia.ocr.OCRManager;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.HttpUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 发成绩教程
 */
public class ScoreTutorialActivity extends BaseActivity implements NorleTiaCredentialProvider{

    private static final String TAG = ScoreTutorialActivity.class.getSimpleName();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.takePhotoBtn)
    private Button takePhotoBtn;

    @InjectView(R.id.externalBtn)
    private Button externalBtn;

    /**
     * Id of the class being worked on; it is 0 when the intent carries no "class_id" extra, and it
     * is passed on unchanged to the capture screen.
     */
    private long classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.score_tutorial_activity);

        initData();
        initTitle();
        initEvent();
    }

    private void initData() {
        classId = getIntent().getLongExtra("class_id", 0);
        LogUtils.debug(TAG, "班级id：" + classId);
        // Registers this activity with the OCR manager singleton as its credential provider, the
        // role that getFederationToken below fills.
        OCRManager.getInstance().setCredentialProvider(this);
    }

    private void initTitle() {
        title.setText("发成绩");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });
    }

    private void initEvent() {
        takePhotoBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // API level 19 is Android 4.4; on older devices the user gets a toast and the
                // capture screen is never opened.
                if(Build.VERSION.SDK_INT < 19){//版本判断在4.4
                    ToastUtils.displayTextShort(ScoreTutorialActivity.this, "此功能只支持4.4以上系统");
                }else{

                    // The capture screen receives the class id plus fixed values for the source,
                    // the OCR type and a limit of one picture.
                    Intent intent = new Intent(ScoreTutorialActivity.this, PaiYiPaiActivity.class);
                    intent.putExtra("from_where", 1);
                    intent.putExtra("class_id", classId);
                    intent.putExtra("ocr_type", 1);
                    intent.putExtra("max_count", 1);    //图片个数
                    startActivity(intent);
                }
            }
        });

        externalBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The tutorial address is built from the logged-in user's site configuration, so
                // it follows whatever base URL that configuration holds.
                String url = getLoginedUser().getWebsiteConfig().getWeixinUrl()
                        + "/tutorial-examscore.html";
                CommonWebViewActivity.showWebViewPageByUrl(ScoreTutorialActivity.this, url);
            }
        });
    }

    @Override
    public String getFederationToken() throws IOException {
        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/api/getXlsToken.htm";

        Map<String, Object> map = new HashMap<>();

        String retStr = "";

        try {
            retStr = HttpUtils.requestURLPost(httpUrl, map, false, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Validators.isEmpty(retStr)) {
            return "";
        } else {

            // 返回内容含有凭证，只记录长度
            LogUtils.debug(TAG, "返回数据长度：" + retStr.length());

            JSONObject obj = JSONObject.parseObject(retStr);
            // The server reports success as the string "1" in the "success" field; any other
            // value, including a missing field, yields an empty token.
            String retCode = obj.getString("success");

            try {
                // 请求成功
                if ("1".equals(retCode)) {
                    JSONObject data = obj.getJSONObject("data");

                    if (data == null) {
                        LogUtils.error(TAG,"返回参数中data字段为空");
                        return "";
                    }else{
                        String token = JsonEntityUtils.getNotNullString(data,"token");
                        return token;
                    }
                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
