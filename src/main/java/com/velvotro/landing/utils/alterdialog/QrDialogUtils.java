/*
 * Shows a dialog with a class's logo, name, school, code and QR image, and an invite button that
 * shares the class's QR link to a WeChat chat as a web-page message. show() skips a null,
 * finishing or destroyed activity, fills a Builder, shows the dialog and then fixes its width. The
 * Builder needs its class, preference model and logged-in user set before create(), because
 * create() reads the class and starts WeChat registration. That registration reads credentials
 * saved in preferences, or fetches them from the server, saves them and registers asynchronously.
 * The click handler reads the wxapi and isWxInstall fields that registration sets.
 */
package com.velvotro.landing.utils.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.R;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

public class QrDialogUtils extends AlertDialogUtils {

    private static final String TAG = QrDialogUtils.class.getSimpleName();

    public static void show(Activity context, Clazz clazz, LoginedUser loginedUser) {
        if (context != null && !context.isFinishing()) {
            // Activity.isDestroyed() exists only from API 17, so older devices rely on the
            // isFinishing() check alone.
            if (Build.VERSION.SDK_INT >= 17) {
                if (context.isDestroyed()) {
                    return;
                }
            }
            Builder builder = new Builder(context);
            builder.setClazz(clazz);
            builder.setPreferenceModel(PreferenceModel.instance(AppApplication.getContext()));
            builder.setLoginedUser(loginedUser);
            Dialog dialog = builder.create();
            dialog.show();
            // 获取Dialog布局
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Only the width is forced, to 600 units scaled by DisplayUtils; the height stays as
            // the layout and window set it.
            lp.width = (int) DisplayUtils.getRealPx(600.0f);
            dialog.getWindow().setAttributes(lp);
        }
    }


    public static class Builder {
        private Context context;
        private String appId;
        private String secretId;
        /**
         * Stays false until a WeChat API instance is created, so the invite button reports WeChat
         * as missing while registration is still pending or has failed.
         */
        private boolean isWxInstall;
        /**
         * Null until credentials are known; set either synchronously from preferences or later in
         * the network success callback.
         */
        private IWXAPI wxapi;
        private PreferenceModel preferenceModel;
        private LoginedUser loginedUser;
        private Clazz clazz;

        public Builder(Context context) {
            this.context = context;
        }

        public void setClazz(Clazz clazz) {
            this.clazz = clazz;
        }

        public void setPreferenceModel(PreferenceModel preferenceModel) {
            this.preferenceModel = preferenceModel;
        }

        public void setLoginedUser(LoginedUser loginedUser) {
            this.loginedUser = loginedUser;
        }

        /**
         * Registration runs before the views are built; when credentials must be fetched it
         * returns at once, and the fields are filled later by the callback. clazz must be set
         * beforehand, since its getters are called without a null check.
         */
        public Dialog create() {
            // 初始化
            checkAndRegistWxapi();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.qr_show_dialog, null);

            ImageView classLogoIv = (ImageView) layout.findViewById(R.id.classLogoIv);
            TextView classNameTv = (TextView) layout.findViewById(R.id.classNameTv);
            TextView schoolNameTv = (TextView) layout.findViewById(R.id.schoolNameTv);
            TextView classIdTv = (TextView) layout.findViewById(R.id.classIdTv);
            ImageView qrImage = (ImageView) layout.findViewById(R.id.qrImage);
            Button inviteBtn = (Button) layout.findViewById(R.id.inviteBtn);
            String iconUrl = clazz.getClassLogo();
            final String cName = clazz.getClassName();
            String sName = clazz.getSchoolName();
            final String qrUrl = clazz.getClassQrUrl();
            String qr = clazz.getClassQr();
            String cCode = clazz.getClassCode();
            // An empty logo URL shows the placeholder directly; otherwise Glide loads a circular
            // image and uses the same placeholder while loading.
            if (Validators.isEmpty(iconUrl)) {
                classLogoIv.setImageResource(R.drawable.img_index_list);
            } else {
                GlideUtil.getInstance().loadCircleImage(context, classLogoIv, iconUrl, false, 0, R.drawable.img_index_list);
            }
            classNameTv.setText(cName);
            schoolNameTv.setText(sName);
            // A null or empty class code leaves the label with an empty value rather than the text
            // "null".
            classIdTv.setText("蓝叮号：" + (Validators.isEmpty(cCode) ? "" : cCode));
            // The QR view is forced to a square of 480 scaled units, which fits inside the
            // 600-unit dialog width.
            int picSize = (int) DisplayUtils.getRealPx(480.0f);
            qrImage.getLayoutParams().width = picSize;
            qrImage.getLayoutParams().height = picSize;
            // The displayed image comes from getClassQr(), while the shared link comes from
            // getClassQrUrl().
            GlideUtil.getInstance().loadImage(context, qrImage, qr, false, 0, 0, false, 0.0f);

            inviteBtn.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Dismissing first closes the dialog on every path, including both early
                    // returns with a toast.
                    dialog.dismiss();
                    if (!isWxInstall) {
                        ToastUtils.displayTextShort(context, "未安装微信");
                        return;
                    } else if (wxapi == null) {
                        ToastUtils.displayTextShort(context, "分享失败，请稍后重试");
                        checkAndRegistWxapi();
                        return;
                    }
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = qrUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "邀请您加入班级";
                    msg.description = "点击此消息加入【" + cName + "】，一起组建我们的班级吧！";
                    Bitmap thumb = ImageUtils.imageZoom(null, Constants.SHARE_WX_ZOOM_PIC_VAL);
                    msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds gives each request its own transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession; // 添加到会话
                    wxapi.sendReq(req);
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * The data callback passes the raw JSONObject through, so results.getObject() in the
         * success callback can be cast to JSONObject. This needs loginedUser to be set, with a
         * website config, because the URL is built from it.
         */
        public void requestWxConfig() {
            BaseHttpTask baseHttpTask = new BaseHttpTask(context, false, false);
            baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    JSONObject jsonObject = (JSONObject) results.getObject();
                    LogUtils.debug(TAG, "requestWxConfig");
                    String wxAppId = null;
                    String wxAppSecret = null;
                    JSONArray jsonArray = jsonObject.getJSONArray("configList");
                    // Entries whose code is neither "appId" nor "appSecret" are ignored, and null
                    // entries are skipped. If a code repeats, the last value wins.
                    if (!Validators.isEmpty(jsonArray) && jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object != null) {
                                String code = JsonEntityUtils.getNotNullString(object, "code");
                                if (code.equals("appId")) {
                                    wxAppId = JsonEntityUtils.getNotNullString(object, "value");
                                } else if (code.equals("appSecret")) {
                                    wxAppSecret = JsonEntityUtils.getNotNullString(object, "value");
                                }
                            }
                        }
                    }
                    // Registration and saving happen only when both values are non-empty. After a
                    // success, the next checkAndRegistWxapi() call takes the cached branch instead
                    // of hitting the network.
                    if (!Validators.isEmpty(wxAppId) && !Validators.isEmpty(wxAppSecret)) {
                        wxapi = WXAPIFactory.createWXAPI(context, wxAppId);
                        wxapi.registerApp(wxAppId);
                        // saveValues
                        preferenceModel.saveSystemProperties("wx_login_app_id", wxAppId, Types.STRING);
                        preferenceModel.saveSystemProperties("wx_login_secret_id", wxAppSecret, Types.STRING);
                        // 设置
                        isWxInstall = wxapi.isWXAppInstalled();
                    }
                }
            });
            baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results results) {
                    LogUtils.debug(TAG, "请求微信重要参数失败");
                    // On failure only a toast is shown; wxapi and isWxInstall keep their previous
                    // values.
                    ToastUtils.displayTextShort(context, "请求微信参数失败");
                }
            });
            baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                    return jsonObject;
                }
            });
            String httpUrl = loginedUser.getWebsiteConfig().getMpUrl() + "/login/getWeiXinConfig.htm";
            Params param = new Params(httpUrl);
            baseHttpTask.execute(param);
        }

        /**
         * Both saved values must be non-empty to register locally. For example, a saved appId with
         * an empty secret still triggers requestWxConfig(). The debug log prints the appId but
         * only whether the secret is set.
         */
        private void checkAndRegistWxapi() {
            appId = (String) preferenceModel.getSystemProperties("wx_login_app_id", "", Types.STRING);
            secretId = (String) preferenceModel.getSystemProperties("wx_login_secret_id", "", Types.STRING);
            LogUtils.debug(TAG, "appId:" + appId + ";secretId set:" + !Validators.isEmpty(secretId));
            if (Validators.isEmpty(appId) || Validators.isEmpty(secretId)) {
                requestWxConfig();
            } else {
                wxapi = WXAPIFactory.createWXAPI(context, appId, true);
                wxapi.registerApp(appId);
                isWxInstall = wxapi.isWXAppInstalled();
            }
        }

    }
}
