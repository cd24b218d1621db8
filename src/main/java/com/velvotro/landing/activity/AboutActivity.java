package com.velvotro.landing.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.UpdateModel;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.DeviceUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.UpgradeProgressBarUtils;
import com.velvotro.landing.utils.WeikeUpgradeDialogUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.HashMap;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.callLayout)
    private RelativeLayout callLayout;

    @InjectView(R.id.updateLayout)
    private RelativeLayout updateLayout;

    // 公司电话
    @InjectView(R.id.call)
    private TextView callTextView;

    @InjectView(R.id.copyRightTv)
    private TextView copyRightTv;

    // 版本号
    @InjectView(R.id.versionTv)
    private TextView versionTv;

    // logo
    @InjectView(R.id.logoImage)
    private ImageView logoImage;

    // 用户协议
    @InjectView(R.id.user_agreement)
    private TextView userAgreement;

    @InjectView(R.id.update_tip)
    private TextView updateTip;

    /**
     * Last parsed server answer; null until a request succeeds with a model, and read by
     * showUpdateDialog.
     */
    private UpdateModel updateModel;

    /**
     * True when the server's inner version number is above the installed version code; reset only
     * when a request fails.
     */
    private boolean isNeedUpdate = false;

    /**
     * Marks the automatic check started from initViews, whose result is shown in the tip but never
     * as a dialog or toast.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);

        // Reset before initViews so the performClick it issues counts as the silent first check.
        isFirst = true;
        initViews();
    }

    private void initViews() {
        String appName = AreaPackageConfig.getCurrentEnum().getNameValue();
        title.setText("关于" + appName);
        logoImage.setImageResource(AreaPackageConfig.getAboutLogo(AboutActivity.this));
        versionTv.setText(appName + "v" + DeviceUtils.getAppVersion(this));
        copyRightTv.setText(AreaPackageConfig.getCopyRight());
        callTextView.setText(AreaPackageConfig.getCallPhone());

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //检查更新
        updateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs for user taps and also for the performClick issued just below, which only
                // reaches this because the listener is already set.
                getUpdateData();
            }
        });

        //自动触发检查更新
        updateLayout.performClick();

        callLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only opens the dialler with the number filled in, so no call
                    // permission is needed; if no app can handle it, the exception is caught and
                    // printed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AreaPackageConfig.getCallPhone()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        userAgreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonWebViewActivity.showWebViewPageByUrl(AboutActivity.this, AreaPackageConfig.getProtocolUrl(), null,
                        true, false, false);
            }
        });
    }
    //获取更新数据
    private void getUpdateData() {
        // Without a network only a toast appears; the tip is left as it was and isFirst stays
        // true, so the next successful check is still the silent one.
        if (!ContextUtils.isNetworkAvailable(this)) {
            showToastShort("请先连接Wifi或蜂窝网络");
        } else {
            updateTip.setVisibility(View.VISIBLE);
            updateTip.setText("正在加载");

            BaseHttpTask httpUpdateTask = new BaseHttpTask(this, false);
            //成功回调
            httpUpdateTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results result) {
                    updateModel = (UpdateModel) result.getObject();
                    if(updateModel != null) {
                        //是否需要更新
                        isNeedUpdate = updateModel.getInnerVerNo() > DeviceUtils.getAppVersionCode(AboutActivity.this);
                    }
                    if (isNeedUpdate) {
                        updateTip.setText(getResources().getString(R.string.update_enable));
                        updateTip.setTextColor(Color.parseColor("#FF0000"));
                        // 第一次不弹出更新
                        if (!isFirst) {
                            // This guard is needed because isNeedUpdate can still be true from an
                            // earlier answer while this answer carried no model.
                            if (updateModel != null) {
                                showUpdateDialog();
                            }
                        } else {
                            // isFirst is cleared only in this callback, so a failed first request
                            // leaves the next successful check silent as well.
                            isFirst = false;
                        }
                    } else {
                        updateTip.setText(getResources().getString(R.string.update_disable));
                        updateTip.setTextColor(getResources().getColor(R.color.color_333333));
                        // 第一次不提示
                        if (!isFirst) {
                            ToastUtils.displayTextShort(AboutActivity.this, "当前已是最新版本");
                        } else {
                            isFirst = false;
                        }
                    }
                }
            });
            //失败回调
            httpUpdateTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results result) {
                    // On failure the tip is hidden rather than showing an error, and the flag is
                    // cleared so no earlier update state remains.
                    updateTip.setVisibility(View.GONE);
                    isNeedUpdate = false;
                }
            });

            httpUpdateTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                    // The success callback casts result.getObject() to UpdateModel, so this parser
                    // has to yield that type or null.
                    return JsonEntityUtils.dealWithVersionUpdate(jsonObject);
                }
            });

            // The endpoint base comes from the logged-in user's website configuration, so this
            // needs getLoginedUser() to return a user with that config.
            String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/sys/getAppInfo.htm";
            Params params1 = new Params(httpUrl);

            HashMap<String,Object> map = new HashMap<String,Object>();
            // The URL is passed first and an empty parameter map second; no version or device data
            // goes with the request.
            Params params2 = new Params(map);
            httpUpdateTask.execute(params1, params2);
        }
    }
    //显示更新对话框
    private void showUpdateDialog() {
        String versionName = updateModel.getVersionNo();
        String content = updateModel.getContent();
        final String downUrl = updateModel.getDownloadUrl();
        // The model's isNeedUpdate() is the forced-update flag handed to the dialog, unlike the
        // activity field of the same name, which only says a newer build exists.
        boolean isUpdateCompulsory = updateModel.isNeedUpdate();
        WeikeUpgradeDialogUtils.show(this, versionName, content, isUpdateCompulsory,
                new WeikeUpgradeDialogUtils.OkOnclickListner() {

                    @Override
                    public void onClick(View view, final DialogInterface dialog, int id) {
                        // The prompt is closed before the download progress dialog opens, and the
                        // package is saved as landing.apk under Constants.APP_DIR.
                        dialog.dismiss();
                        UpgradeProgressBarUtils.show(AboutActivity.this, //
                                downUrl, //
                                Constants.APP_DIR + "landing.apk", //
                                new UpgradeProgressBarUtils.CancelOnclickListner() {

                                    @Override
                                    public void onClick(View view, DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }, //
                                false);

                    }
                }, new WeikeUpgradeDialogUtils.CancelOnclickListner() {

                    @Override
                    public void onClick(View view, DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
    }
}
