/*
 * Shows a score screen with three tappable layouts and acts as the credential source for OCR. Only
 * the score layout does anything: it opens PaiYiPaiActivity with fixed extras. The print-word and
 * hand-word layouts have empty handlers. In onCreate the fragment registers itself with the
 * OCRManager singleton, and the OCR code then calls getFederationToken on it. That method posts to
 * a path on the logged-in user's server, parses the JSON reply and returns the token, or an empty
 * string on any failure. Views must be injected before initEvent runs, because the listeners are
 * attached to the injected layouts.
 */
package com.velvotro.landing.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norletia.ocr.NorleTiaCredentialProvider;
import com.norletia.ocr.OCRManager;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.PaiYiPaiActivity;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.HttpUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FragmentScore extends BaseFragment implements NorleTiaCredentialProvider {
    private static final String TAG = FragmentScore.class.getSimpleName();

    @InjectView(R.id.scoreLayout)
    private RelativeLayout scoreLayout;
    @InjectView(R.id.printWordLayout)
    private RelativeLayout printWordLayout;
    @InjectView(R.id.handWordLayout)
    private RelativeLayout handWordLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, before any view exists, so OCRManager can ask this
        // fragment for a token as soon as it is created.
        OCRManager.getInstance().setCredentialProvider(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frame_score, container, false);
        // Injection has to come before initView, because initEvent calls setOnClickListener on the
        // injected layouts and would hit a null field otherwise.
        ViewUtils.inject(this, view);

        initView();

        return view;
    }

    private void initView() {
        initData();
        initEvent();
    }

    private void initData() {

    }

    private void initEvent() {
        scoreLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The values from_where 2, ocr_type 1 and max_count 1 are fixed and passed
                // unchanged on every tap.
                Intent intent = new Intent(getContext(), PaiYiPaiActivity.class);
                intent.putExtra("from_where", 2);
                intent.putExtra("ocr_type", 1);
                intent.putExtra("max_count", 1);
                getContext().startActivity(intent);
            }
        });

        printWordLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {

            }
        });

        handWordLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    // 实现OCR鉴权接口
    @Override
    public String getFederationToken() throws IOException {

        // If getLoginedUser, its website config or the URL it holds is null, this line throws a
        // NullPointerException out of the method.
        String url = getLoginedUser().getWebsiteConfig().getMpUrl();
        String httpUrl = url + "/api/getXlsToken.htm";
        Map<String,Object> param = new HashMap<>();

        String retStr = "";

        // Network errors are only printed, so retStr stays "" and the empty check below returns
        // "".
        try {
            retStr= HttpUtils.requestURLPost(httpUrl, param, false, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Validators.isEmpty(retStr)) {
            return "";
        }

        LogUtils.debug(TAG, "返回数据：" + retStr);

        // Parsing sits outside any try block, so a malformed reply propagates out of
        // getFederationToken as an exception instead of yielding "".
        JSONObject obj = JSONObject.parseObject(retStr);
        // The flag is read as a string, and only "1" counts as success. For example,
        // {"success":"1","data":{"token":"abc"}} yields "abc", while {"success":"0"} yields "".
        String retCode = obj.getString("success");

        String result = "";
        try {
            if ("1".equals(retCode)) {
                // 正常返回
                JSONObject data = obj.getJSONObject("data");

                if (data == null) {
                    LogUtils.error(TAG, "返回参数中data字段为空");
                } else {
                    result = JsonEntityUtils.getNotNullString(data, "token");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every failure path leaves result at "": a wrong flag, a missing data object or an
        // exception inside the try.
        return result;
    }

}
