/*
 * Shared base for the app's screens. Each instance registers itself with ActivityManager in
 * onCreate and removes itself in onDestroy, and it reports resume and pause to the analytics
 * agent. It also plays custom transition animations on finish and startActivityForResult. Static
 * state is lazily filled and shared by every subclass: the logged-in user, the notice database and
 * the notification manager. getNoticeDB reads getLoginedUser, so a user must be obtainable before
 * notices or the default camera action are used. doLogout runs a fixed chain that stops the
 * message service, clears caches and notifications, unbinds push, persists the logged-out,
 * non-auto-login state and opens the login screen.
 */
package com.velvotro.landing.activity.base;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.umeng.analytics.MobclickAgent;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.LoginActivity;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.LoginUserDaoAdapter;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.model.ActivityManager;
import com.velvotro.landing.model.WebsiteConfigModel;
import com.velvotro.landing.service.MsgClientService;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.CacheUtils;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.ImageContextUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.getuipush.GetuiPushUtil;
import com.velvotro.landing.utils.popupwindow.PopupWindowUtils;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.base.wpcf.util.DateUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基础activity
 *
 */
public class BaseActivity extends ExtendActivity {

    /**
     * Request code handed to the gallery flow; results come back to onActivityResult under this
     * value.
     */
    public static final int LOAD_IMAGE_FROM_ALBUM = 1;
    /**
     * Request code passed to the camera helper by the default camera action of the photo-source
     * dialogs, so the capture result arrives under this value.
     */
    public static final int LOAD_IMAGE_FROM_CAMERA = 2;
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * One user shared by all activities. It is volatile so a user set on one thread is seen on
     * others, and it is refilled from the saved last-login info whenever it is null.
     */
    private static volatile LoginedUser loginedUser;// 登录的用户
    /**
     * Cached for the whole process; updateNoticeDB nulls it so the next getNoticeDB rebuilds it
     * for the current user.
     */
    private static NoticeDB noticeDB;
    /**
     * Most recent photo-source dialog, read by the item callbacks to dismiss it; opening another
     * dialog replaces the reference.
     */
    private Dialog dialog;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and posted
     * work runs there.
     */
    protected Handler handler = new Handler();
    private PreferenceModel preferenceModel;
    private WebsiteConfigModel websiteConfigModel;
    /**
     * 创建通知管理
     */
    public static NotificationManager notificationMgr;

    /**
     * 播放器
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * 页面上显示Toast
     */
    protected Toast toastInPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with removeActivity in onDestroy, so the shared stack lists only activities that
        // have not been destroyed.
        ActivityManager.addActivity(this);
        // Uses the application context so the preference model does not hold on to this activity.
        this.preferenceModel = PreferenceModel.instance(this.getApplicationContext());
        this.websiteConfigModel = new WebsiteConfigModel(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, getClass().getSimpleName() + ":" + "onNewIntent");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; it must stay paired with the onPause call
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 获取NotificationManager
     *
     * @return
     */
    protected NotificationManager getNotificationManager() {
        // Lazy and static: the first caller's lookup is reused by every activity afterwards.
        if (notificationMgr == null) {
            notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationMgr;
    }

    /**
     * 清楚通知
     */
    protected void cancelAllNotification() {
        try {
            getNotificationManager().cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On Xiaomi devices, also clears the notifications held by the Mi push client, which
        // cancelAll above does not cover.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            MiPushClient.clearNotification(this);
        }
    }

    /**
     * 设置当前登录用户
     *
     * @param user
     */
    public static void setLoginedUser(LoginedUser user) {
        loginedUser = user;
    }

    /**
     * 获取当前登录用户
     *
     * @return
     */
    protected LoginedUser getLoginedUser() {
        // Falls back to the last saved login when the static field is empty, for example after the
        // process was restarted.
        if (loginedUser == null) {
            LogUtils.debug(TAG, "loginedUser为空，从缓存取");
            loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        }
        // Serialized only for the debug log. DisableCircularReferenceDetect writes repeated
        // objects in full instead of as $ref references; if no user was found this logs "null".
        String loginedUserJson = JSON.toJSONString(loginedUser, SerializerFeature.DisableCircularReferenceDetect);
        LogUtils.debug(TAG, "loginedUser不为空：" + loginedUserJson);
        return loginedUser;
    }

    protected PreferenceModel getPreferenceModel() {
        // Fallback for calls made before onCreate has set the field; it uses the application-wide
        // context.
        if (preferenceModel == null) {
            preferenceModel = PreferenceModel.instance(AppApplication.getContext());
        }
        return preferenceModel;
    }

    /**
     * Null until onCreate has run.
     */
    protected WebsiteConfigModel getWebsiteConfigModel() {
        return websiteConfigModel;
    }

    /**
     * 获取noticeDB
     */
    public NoticeDB getNoticeDB() {
        // Built on first use from the user's id and user-type value. Later calls return the same
        // instance even if the user has changed, unless updateNoticeDB was called first.
        if (noticeDB == null) {
            noticeDB = new NoticeDB(getBaseContext(), String.valueOf(getLoginedUser().getLdUserId()), getLoginedUser().getUserType().getValue());
        }
        return noticeDB;
    }

    public static void updateNoticeDB() {
        noticeDB = null;
    }

    /**
     * 按返回键关闭当前activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed and routed to onBackPress. Every other key returns false
        // without calling the superclass.
        boolean keyEventState = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPress();
                keyEventState = true;
                break;
            default:
                break;
        }
        return keyEventState;
    }

    /**
     * 按返回键
     */
    protected void onBackPress() {
        // Subclasses override this to intercept back, for example to close a panel instead of
        // leaving.
        finish();
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, getClass().getName() + " onDestroy");
        // 从activity栈，移除activity
        ActivityManager.removeActivity(this);
        super.onDestroy();

    }

    /**
     * startActivityForResult
     *
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The out animation is applied right after the launch, so it replaces the default
        // transition for this start.
        super.startActivityForResult(intent, requestCode);
        // 切换动画
        overridePendingTransition(R.anim.activity_out, R.anim.activity_out_reset);
    }


    @Override
    public void finish() {
        // Calling overridePendingTransition right after finish gives the closing transition the in
        // animations.
        super.finish();
        // 切换动画
        overridePendingTransition(R.anim.activity_in, R.anim.activity_in_reset);
    }

    /**
     * 登出
     */
    protected void doLogout() {
        // 停止服务
        stopService(new Intent(this, MsgClientService.class));
        // 清除缓存
        CacheUtils.clearAll();
        // 清除通知
        cancelAllNotification();
        // 解绑推送
        GetuiPushUtil.unBindPush(this, getLoginedUser(), getPreferenceModel());
        // The user is marked logged out before it is saved, so the stored last-login record
        // carries the logged-out state.
        getLoginedUser().setLogin(false);

        // 保存已登出的用户状态
        ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
        // 返回到loginActivity
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        // Passed as the string "false", not as a boolean extra.
        intent.putExtra("system_auto_login", "false");
        // Suppresses onUserLeaveHint on the activity being left while the login screen opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // 取消自动登录
        LoginUserDaoAdapter userDAO = DBManager.getLoginUserDaoAdapter();
        // The stored login record is keyed by the region id of the user's website config. Its
        // auto-login flag is cleared and written back before the login screen starts.
        LoginUser loginUser = userDAO.getLoginUser(getLoginedUser().getWebsiteConfig().getRegionId());
        loginUser.setAutoLogin(false);
        userDAO.modifyLoginUser(loginUser);
        startActivity(intent);
    }

    /**
     * 检查包是否安装
     *
     * @param pageName
     * @return
     */
    protected boolean isPkgInstalled(String pageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package, which is mapped to
        // false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(pageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * 追加参数到url中
     *
     * @param url
     * @param key
     * @param value
     * @return
     */
    protected String appendParam(String url, String key, String value) {
        if (!url.contains("?")) {
            url = url + "?";
        } else {
            url = url + "&";
        }
        url = url + key + "=" + value;
        return url;
    }

    /**
     * 追加参数到url中
     *
     * @param url
     * @param params
     * @return
     */
    protected String appendParams(String url, Map<String, String> params) {
        // An empty url yields "", and null or empty params return the url unchanged. Otherwise
        // pairs are appended in the map's iteration order.
        if (Validators.isEmpty(url)) {
            return "";
        }

        if (params == null || params.isEmpty()) {
            return url;
        }

        Iterator<String> it = params.keySet().iterator();
        String key = null;
        while (it.hasNext()) {
            key = it.next();
            url = appendParam(url, key, params.get(key));
        }

        return url;
    }


    /**
     * 调用系统浏览器
     *
     * @param url
     */
    protected void startSystemBrowser(String url) {
        // EXTRA_APPLICATION_ID tags the request with this package so the browser can reuse one
        // window for this app. A missing browser shows a toast; any other failure is only printed.
        try {
            Uri uri = Uri.parse(url);
            Intent contentUrl = new Intent(Intent.ACTION_VIEW, uri);
            contentUrl.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
            startActivity(contentUrl);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            ToastUtils.displayTextShort(this, "您的手机没有安装浏览器");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将文本内容放到系统剪贴板里
     */
    protected void ClipboardUse(String textViewCode) {
        // Uses the android.content ClipboardManager, whose setText replaces the current clip with
        // plain text.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(textViewCode);
    }

    protected void setSoftInputStatus(EditText contentEditText, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Showing uses flags 0. Hiding uses HIDE_NOT_ALWAYS, which leaves the keyboard up if it
        // was shown with SHOW_FORCED.
        if (isShow) {
            imm.showSoftInput(contentEditText, 0);
        } else {
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 计算popwindow显示的位置, 若是下方空间不够，就向上弹出
     *
     * @param anchorView
     * @param contentView
     * @return
     */
    public static int[] calculatePopWindowPos(View anchorView, View contentView) {
        // x always follows the anchor's left edge. Example: screen 1920, anchor top 1700, anchor
        // height 100, popup 300. The space below is 1920-1700-100=120, which is less than 300, so
        // y=1700-300=1400 (above). With 300 or more free, y would be 1800 (below).
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高
        final int screenHeight = DisplayUtils.getDisplayMetrics().heightPixels;
        // Measuring with 0,0 (UNSPECIFIED) gives the content's natural height before it is
        // attached to any window.
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < popupHeight);
        windowPos[0] = anchorLoc[0];
        if (isNeedShowUp) {
            windowPos[1] = anchorLoc[1] - popupHeight;
        } else {
            windowPos[1] = anchorLoc[1] + anchorHeight;
        }
        return windowPos;
    }

    /**
     * 弹出 Toast 消息,过程中没必要 new toast
     *
     * @param text
     */
    protected void showToastShort(String text) {
        if (Validators.isEmpty(text)) {
            return;
        }
        // One toast is created per activity and reused, so rapid calls replace its text instead of
        // queuing separate toasts; empty text is ignored.
        if (toastInPage == null) {
            toastInPage = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toastInPage.setText(text);
        toastInPage.show();
    }

    /**
     * 从媒体库中删掉该路径下的照片记录
     *
     * @param context
     * @param filepath
     */
    public static void updateFileFromDatabase(Context context, String filepath) {
        // LIKE with filepath plus "%" deletes every image row whose DATA path starts with
        // filepath, so a directory path removes all entries under it.
        String where = MediaStore.Images.Media.DATA + " like ?";
        int count = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{filepath + "%"});
        if (count > 0) {
            LogUtils.error(TAG, "媒体库更新成功！");
        }
    }

    /**
     * 存入log到text文件下
     *
     * @param responseText
     * @param deleteContent 文件名
     */
    protected void saveRespLog(String responseText, String deleteContent) {
        // Builds one line as "LOG:" + second-precision timestamp + "：" + tab + text. The directory
        // is created first, and the second argument is appended to LOG_OUT_PATH as the file name.
        StringBuilder builder = new StringBuilder();
        builder.append("LOG:");
        builder.append(DateUtils.date2StringBySecond(new Date())).append("：");
        builder.append("\t").append(responseText);
        File fileDir = new File(Constants.LOG_OUT_PATH);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        FileUtils.writeLogcat(builder.toString(), Constants.LOG_OUT_PATH + deleteContent, this);
    }

    /**
     * 获取当前登录用户的headerMap
     *
     * @return
     */
    protected Map<String, String> getWebViewHeader() {
        return BaseActivityUtils.getWebViewHeader(getLoginedUser());
    }

    /**
     * 验证手机格式
     *
     * @param phoneNumber
     * @return
     */
    protected boolean matchPhone(String phoneNumber) {
        // Requires "1" followed by exactly ten digits. matches() tests the whole string, so
        // "12345678901" passes while a 12-digit string or one starting with "2" fails.
        String phoneRegex = "^1\\d{10}";
        Pattern p = Pattern.compile(phoneRegex);
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * 验证邮箱格式
     *
     * @param email
     * @return
     */
    protected boolean matchEmail(String email) {
        String emailRegex = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
        Pattern p = Pattern.compile(emailRegex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 检测是否为oppo系统
     */
    protected void sendOppoBroadcast() {
        Build.MANUFACTURER.toLowerCase().contains("oppo");
    }

    /**
     * 传入一个毫秒数，转为秒数  最长maxTimeLength
     *
     * @param time
     * @param maxTimeLength 默认是60  录制的最大时长，必须返回。
     * @return
     */
    public static String getStringTimeSecond(long time, int maxTimeLength, int selectValue) {
        // A non-positive max falls back to 60. Milliseconds are integer-divided and clamped to [1,
        // max]. With max 60, 2500 ms and selectValue 2 gives "2s", and 90000 ms gives "60s".
        // selectValue 1 uses "秒", and 0 or any other value uses "''".
        if (maxTimeLength < 1) {
            maxTimeLength = 60;
        }
        long second = time / 1000;
        if (second < 1) {
            second = 1;
        } else if (second> maxTimeLength) {
            second = maxTimeLength;
        }
        String stringTime = "";
        switch (selectValue) {
            case 0:
                stringTime = second + "''";
                break;
            case 1:
                stringTime = second +"秒";
                break;
            case 2:
                stringTime = second + "s";
                break;
            default:
                stringTime = second + "''";
                break;
        }
        return stringTime;
    }

    /**
     * 传入一个秒数  最长maxTimeLength
     *
     * @param second
     * @param maxTimeLength 默认是60  录制的最大时长，必须返回。
     * @return
     */
    public static String getStringTimeSecond(int second, int maxTimeLength, int selectValue) {
        // Same clamping and suffixes for a value already in seconds; Java picks this overload for
        // an int argument and the other for a long. Example: 0 with selectValue 0 gives "1''".
        if (maxTimeLength < 1) {
            maxTimeLength = 60;
        }
        if (second < 1) {
            second = 1;
        } else if (second> maxTimeLength) {
            second = maxTimeLength;
        }
        String stringTime = "";
        switch (selectValue) {
            case 0:
                stringTime = second + "''";
                break;
            case 1:
                stringTime = second +"秒";
                break;
            case 2:
                stringTime = second + "s";
                break;
            default:
                stringTime = second + "''";
                break;
        }
        return stringTime;
    }

    /**
     * 设置照片来源,包括拍照和选择
     *
     * @param titleTxt
     * @param popupCameraClickListener
     * @param popupPicClickListener
     */
    protected Dialog initPicSelectPopupWindow(String titleTxt,
                                              final View.OnClickListener popupCameraClickListener,
                                              final View.OnClickListener popupPicClickListener) {
        String[] menuText = {
                getResources().getString(R.string.poput_pat),
                getResources().getString(R.string.poput_pic)
        };

        // Item callbacks match menuText by position: index 0 is the camera, index 1 the album.
        List<PopupWindowUtils.OnPopupItemClick> list = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        list.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                // A caller-supplied camera listener replaces the default action entirely. The
                // default requires an SD card, launches the camera with LOAD_IMAGE_FROM_CAMERA,
                // and stores the output uri in the notice DB as the photo url so the result
                // handler can find the file.
                if (popupCameraClickListener != null) {
                    popupCameraClickListener.onClick(null);
                } else {
                    if (!ContextUtils.hasSdCard()) {
                        ToastUtils.displayTextLong(BaseActivity.this, "SDCard不存在,相机功能暂时无法使用");
                        // Returning here skips the dismiss below, so the dialog stays open after
                        // the toast.
                        return;
                    }
                    Result<Uri> fileUriResult = ImageContextUtils.getImageFromCamera(BaseActivity.this, BaseActivity.LOAD_IMAGE_FROM_CAMERA);
                    getNoticeDB().setPhotoUrl(fileUriResult.getValue().toString());
                }
                // The dialog field is assigned when show returns, before any item can be clicked.
                dialog.dismiss();
            }
        });
        list.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                //没有相册选择的监听时，只关闭dialog
                if (popupPicClickListener != null) {
                    popupPicClickListener.onClick(null);
                }
                dialog.dismiss();
            }
        });

        dialog = PopupWindowUtils.show(BaseActivity.this, menuText, list, titleTxt, null, true);
        return dialog;
    }

    /**
     * 设置照片来源,包括拍照、选择和系统相册
     *
     * @param titleTxt
     * @param popupCameraClickListener
     * @param popupPicClickListener
     * @param popupSystemPicClickListener
     */
    protected Dialog initClassPicSelectPopupWindow(String titleTxt,
                                                   final View.OnClickListener popupCameraClickListener,
                                                   final View.OnClickListener popupPicClickListener,
                                                   final View.OnClickListener popupSystemPicClickListener) {
        String[] menuText = {
                getResources().getString(R.string.poput_pat),
                getResources().getString(R.string.poput_pic),
                getResources().getString(R.string.poput_system_pic)
        };

        // Three callbacks, in the same order as the three menu strings: camera, album, system
        // album.
        List<PopupWindowUtils.OnPopupItemClick> list = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        list.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                if (popupCameraClickListener != null) {
                    popupCameraClickListener.onClick(null);
                } else {
                    if (!ContextUtils.hasSdCard()) {
                        ToastUtils.displayTextLong(BaseActivity.this, "SDCard不存在,相机功能暂时无法使用");
                        return;
                    }
                    Result<Uri> fileUriResult = ImageContextUtils.getImageFromCamera(BaseActivity.this, BaseActivity.LOAD_IMAGE_FROM_CAMERA);
                    getNoticeDB().setPhotoUrl(fileUriResult.getValue().toString());
                }
                dialog.dismiss();
            }
        });
        list.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                //没有相册选择的监听时，只关闭dialog
                if (popupPicClickListener != null) {
                    popupPicClickListener.onClick(null);
                }
                dialog.dismiss();
            }
        });

        // The third item follows the same rule as the album item: it runs the listener if one is
        // given, and always dismisses.
        list.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                //没有系统相册选择的监听时，只关闭dialog
                if (popupSystemPicClickListener != null) {
                    popupSystemPicClickListener.onClick(null);
                }
                dialog.dismiss();
            }
        });
        dialog = PopupWindowUtils.show(BaseActivity.this, menuText, list, titleTxt, null, true);
        return dialog;
    }

    protected InputFilter[] getPasswordInputFilter(){
        //密码输入过滤处理
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                String str=new String();
                for (int i = start; i < end; i++) {
                    char c=source.charAt(i);
                    if((c>='0'&&c<='9')||(c>='A'&&c<='Z')||(c>='a'&&c<='z')){
                        str+=c;
                    }
                }
                LogUtils.debug(TAG, "str:" + str);
                return str;
            }
        };
        // The character filter runs first, then LengthFilter caps the field's total length at 18
        // characters.
        InputFilter[] filters = new InputFilter[]{filter, new InputFilter.LengthFilter(18)};
        return filters;

    }
}
