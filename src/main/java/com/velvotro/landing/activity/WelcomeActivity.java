/*
 * Shows a launch screen, decides which screen comes next, and hands over to it after a delay.
 * onCreate asks for the permissions the app needs. init runs when requestNecessaryPermission
 * reports them held, on API levels below 23, or after a permission result with no storage
 * permission denied. init settles the device ID, stores the chosen next screen in className from
 * the saved login state, and records an Excel path sent in by another app. 100 ms later it shows
 * the launch image and schedules the jump. The jump runs on a background thread that sleeps 3000
 * ms, then starts the chosen activity and finishes this one.
 */
package com.velvotro.landing.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.LoginUser;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.BitmapUtils;
import com.velvotro.landing.utils.DeviceUtil;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.PermissionManager;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.alterdialog.CommonDialogUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import org.jsoup.helper.StringUtil;

public class WelcomeActivity extends BaseActivity {
    private final static String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Background thread holding the pending delayed jump. A new jump or onDestroy interrupts it,
     * which cancels the jump while it still sleeps.
     */
    private Thread thread;
    /**
     * Time in milliseconds the launch screen stays up before the jump.
     */
    private static final int KEEP_TIME_MILLIS = 3000;
    @InjectView(R.id.belowImage)
    private ImageView belowImage;
    /**
     * Target screen chosen by initData and read by getStartDataUrl. _gotoActivity falls back to
     * LoginActivity when it is still null.
     */
    private Class<?> className;
    /**
     * Pending handler task used only by the non-thread branch of gotoActivity, kept so a later
     * call can remove it.
     */
    private Runnable jumpRunnable;
    /**
     * Launch image, kept so onDestroy can recycle it.
     */
    private Bitmap bitmap;
    private boolean isPermissionOK;
    private String appName="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the task root and was started by a launcher tap (MAIN action
        // with LAUNCHER category), other activities already sit below it in the task, so this copy
        // finishes at once instead of showing the launch screen again.
        if (!isTaskRoot()) {
            LogUtils.debug(TAG, "当前的WelcomeActivity不是任务的根activity");
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    LogUtils.debug(TAG, "点击桌面的图标进入应用，重复创建WelcomeActivity，直接finish掉WelcomeActivity");
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.activity_welcome);
        appName = AreaPackageConfig.getCurrentEnum().getNameValue();
        // init runs here only when requestNecessaryPermission reports the permissions held, or
        // below API 23 where permissions are granted at install; otherwise startup waits for
        // onRequestPermissionsResult.
        isPermissionOK=PermissionManager.requestNecessaryPermission(this);
        if (isPermissionOK){
            init();
        }else if (Build.VERSION.SDK_INT<23){
            init();
        }

    }

    /**
     * For request code 999, isPermissionOK starts true and only a denied read or write storage
     * permission sets it false, so other denied permissions in the same result still let init run.
     * A null or empty permissions array returns without calling init.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 999:
                isPermissionOK = true;
                if (permissions != null && permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        switch (permission) {
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                    isPermissionOK = false;
                                    // When no rationale can be shown, for example after the user
                                    // chose not to be asked again, a dialog points to the system
                                    // settings, and either button or dismissing it finishes the
                                    // activity. Otherwise a short toast is shown and the activity
                                    // finishes. The check uses the write permission for both the
                                    // read and the write case.
                                    if (!ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        CommonDialogUtils.show(WelcomeActivity.this, false, "不开启SD卡读写权限将无法使用" + appName
                                                        + "，请在设置-应用中将" + appName + "的SD卡读写权限开启",
                                                Color.parseColor("#9b9b9b"), null,
                                                "确定", new CommonDialogUtils.OkOnclickListner() {
                                                    @Override
                                                    public void onClick(View view, DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                }, "取消", new CommonDialogUtils.CancelOnclickListner() {
                                                    @Override
                                                    public void onClick(View view, DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                }, "", null, new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        finish();
                                                    }
                                                });
                                    } else {
                                        ToastUtils.displayTextShort(this, "不开启SD卡读写权限将无法使用" + appName);
                                        finish();
                                    }
                                }
                                break;
                        }
                    }
                } else {
                    return;
                }
                break;
            default:
                break;
        }
        // init runs only if no storage permission was denied; a denial has already started finish.
        if (isPermissionOK){
            init();
        }

    }

    /**
     * 校验deviceId
     */
    private void checkDeviceId() {
        // Reconciles the device ID kept in a file with the copy in preferences; the preference
        // read defaults to the file value when no copy is stored. Example: with the file blank and
        // preferences holding X, the file is rewritten with X. With both blank, a fresh ID is
        // fetched. Every path writes the final value back to preferences. Any exception is printed
        // and skipped, so a failure here does not stop init.
        try {
            String deviceFileCacheId = DeviceUtil.readDeviceID(this);
            String deviceSpId = getPreferenceModel().getString("sp.device.id", deviceFileCacheId);

            if(deviceSpId != null) {
                // 文件缓存的是空的而sp的不为空，使用sp的
                if (StringUtil.isBlank(deviceFileCacheId) && !deviceSpId.equals(deviceFileCacheId)
                        && StringUtil.isBlank(deviceFileCacheId) && !StringUtil.isBlank(deviceSpId)) {
                    deviceFileCacheId = deviceSpId;
                    // 同步更新文件缓存里的
                    DeviceUtil.saveDeviceID(deviceFileCacheId, this);
                }
            }

            if(StringUtil.isBlank(deviceFileCacheId)) {
                // 当前的deviceId是空的，重新获取一次吧
                deviceFileCacheId = DeviceUtil.getDeviceId(this);
            }

            // sp最终保存的
            getPreferenceModel().putString("sp.device.id", deviceFileCacheId);

            LogUtils.debug(TAG, "设备唯一标识：" + deviceFileCacheId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Order matters: initData must set className before getStartDataUrl reads it. getStartDataUrl
     * runs through a 100 ms handler post, so onDestroy clearing the handler also drops it if the
     * screen closes first.
     */
    private void init(){
        checkDeviceId();
        initData();
        initExternalData();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getStartDataUrl();
            }
        },100);
    }

    /**
     * Sets className for the region stored under landing.selectedRegion. No saved user for that
     * region leads to GatewayActivity, and a user without auto-login leads to LoginActivity. With
     * auto-login, checkLoginedUser returning true shows an expiry toast and leads to
     * LoginActivity, while false leads to MainActivity.
     */
    private void initData() {
        //判断是否登陆
        String selectedRegion = (String) getPreferenceModel().getSystemProperties("landing.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);
        LoginUser loginUser = DBManager.getLoginUserDaoAdapter().getLoginUserByRid(selectedRegion);
        if (loginUser != null) {//非第一次登录
            if (loginUser.isAutoLogin()) {//登陆过，如果登陆过就跳到主界面，如果没登陆过就到登陆界面
                if (BaseActivityUtils.checkLoginedUser(getLoginedUser())) {
                    ToastUtils.displayTextShort(this, "本地用户资料过期，请重新登录");
                    LogUtils.debug(TAG, "已登录，但是验证checkLoginedUser()失败，到登录界面");
                    className = LoginActivity.class;
                } else {
                    LogUtils.debug(TAG, "已登录，直接到主界面");
                    className = MainActivity.class;
                }
            } else {
                LogUtils.debug(TAG, "未登录，但是登录过，到登录界面");
                className = LoginActivity.class;
            }
        } else {
            LogUtils.debug(TAG, "第一次进入，到引导界面");
            className = GatewayActivity.class;
        }
    }
    //获取外部文件路径
    private void initExternalData() {

        // Cleared first so a path from an earlier launch is not left behind when this launch
        // carries no file.
        getPreferenceModel().putString("excel.path", "");
        // 获取外部APP传过来的数据
        Intent intent = getIntent();
        // Only VIEW intents are read for a file. The URI is resolved to a path, with a flag set
        // when it contains the fixed provider string so FileUtils.getPath can handle it
        // separately.
        if(Intent.ACTION_VIEW.equals(intent.getAction())) {
            String filePath = "";
            Uri uri = intent.getData();
            if(uri != null) {
                String uriString = uri.toString();
                LogUtils.debug(TAG, "uri：" + uriString);
                // 检测是否为微信分享
                boolean isWeiXinShare = uriString.contains("com.tencent.mm.external.fileprovider");
                LogUtils.debug(TAG, "是否是微信打开的：" + (isWeiXinShare ? "是" : "否"));
                filePath = FileUtils.getPath(this, uri, isWeiXinShare);
            }

            if(Validators.isEmpty(filePath)) {
                LogUtils.debug(TAG, "外部文件路径为空");
            } else {
                LogUtils.debug(TAG, "外部文件路径不为空，地址为：" + filePath);
                // 判断后缀名是否为excel格式
                String extension = FileUtils.getExtension(filePath);
                // The extension must equal xls or xlsx exactly, case included. Any other or null
                // extension leaves excel.path empty.
                if(extension != null && (extension.equals("xls") || extension.equals("xlsx"))) {
                    LogUtils.debug(TAG, "正常的excel格式文件");
                    getPreferenceModel().putString("excel.path", filePath);
                } else {
                    LogUtils.debug(TAG, "未知格式文件");
                }
            }
        }
    }

    private void getStartDataUrl() {
        // A null bitmap leaves the layout's own image in place, and the 3000 ms countdown starts
        // either way.
        bitmap = BitmapUtils.getLaunchBitmap(this, AreaPackageConfig.getMainBackground(this));

        if (bitmap != null) {
            belowImage.setImageBitmap(bitmap);
        }
        jumpActivity(className, KEEP_TIME_MILLIS);
    }

    /**
     * Back, call, home, star, volume and symbol keys return true and skip the default handling, so
     * Back does not close the launch screen during the countdown. Other keys go to the normal
     * handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_SYM:
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 在子线程中延时后跳转到指定界面
     * @param goalClass 目标界面
     * @param delayMillis 延时毫秒数
     */
    private void jumpActivity(final Class<?> goalClass, final long delayMillis) {
        // Always takes the background-thread path of gotoActivity.
        gotoActivity(goalClass, true, delayMillis);
    }

    /**
     * With needThread set, any earlier thread is interrupted, and a new thread named startLaunch
     * sleeps for delay and then calls _gotoActivity. Without it, the same cancel-and-replace is
     * done with a handler post.
     */
    private void gotoActivity(final Class<?> cls, boolean needThread, final long delay) {
        if(needThread) {
            // Interrupting a sleeping thread throws InterruptedException, which is caught, and
            // that thread returns without calling _gotoActivity. The earlier jump is therefore
            // cancelled.
            if (thread != null) {
                thread.interrupt();
            }
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    _gotoActivity(cls);

                }
            }, "startLaunch");
            thread.start();
        } else {
            // Removing the old runnable leaves only the newest jump pending.
            if (jumpRunnable != null) {
                handler.removeCallbacks(jumpRunnable);
            }
            jumpRunnable = new Runnable() {
                @Override
                public void run() {
                    _gotoActivity(cls);
                }
            };
            handler.postDelayed(jumpRunnable, delay);
        }
    }
    /**
     * synchronized so calls run one after another. A null class falls back to LoginActivity, and
     * MainActivity gets is_sync_verify set to true. If starting the chosen class throws,
     * LoginActivity is started instead. The finally block finishes this activity in every case.
     */
    private synchronized void _gotoActivity(Class<?> cls){
        Class<?> activityClass = cls;
        if(activityClass == null) {
            activityClass = LoginActivity.class;
            LogUtils.debug(TAG, "跳转默认登录页");
        } else {
            LogUtils.debug(TAG, "界面跳转" + activityClass.getSimpleName());
        }

        Intent intent = new Intent();
        try {
            intent.setClass(this, activityClass);
            if (activityClass == MainActivity.class) {
                intent.putExtra("is_sync_verify", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            intent.setClass(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } finally {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A sleeping jump thread returns without starting anything once interrupted, so leaving
        // the screen early does not open the next one.
        if (thread != null) {
            thread.interrupt();
        }
        thread = null;
        // Drops the pending getStartDataUrl post and any handler-based jump.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        // Recycled once the screen is gone, after which the bitmap must not be drawn again.
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

}
