/*
 * Base activity that registers each instance with ActivityManager and sets a translucent status
 * bar. On setContentView it binds views with ButterKnife and pads the frameHead header down by the
 * status bar height. Two broadcast receivers registered in onCreate finish the activity on
 * FINISH_ACTIVITY or ORDER_FINISH_ACTIVITY, but only when setNeedFinish or setOrder has turned on
 * the matching flag. onDestroy undoes the binding, receivers and registration. Start and finish
 * play custom transitions, and the back key finishes through onBackPress after a delay. The
 * remaining methods are helpers for toasts, clipboard, keyboard, browser, input checks and a
 * two-item picker dialog.
 */
package com.selmelia.jyt.tool.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.common.AppConstants;
import com.selmelia.jyt.tool.common.Constants;
import com.selmelia.jyt.tool.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.model.ActivityManager;
import com.selmelia.jyt.tool.model.NoticeDB;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.ReceiverUtils;
import com.selmelia.jyt.tool.utils.StatusBarUtil;
import com.selmelia.jyt.tool.utils.popupwindow.PopupWindowUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * activity基类
 */
public class BaseActivity extends Activity{

    private static final String TAG = BaseActivity.class.getSimpleName();
    // 是否为状态栏留出标题栏顶部间距
    public boolean hasStatusBar = true;
    // 统一handler
    protected Handler handler = new Handler();

    /**
     * Static, so one NoticeDB is shared by every activity in this hierarchy until updateNoticeDB
     * clears it.
     */
    private static NoticeDB noticeDB;
    /**
     * Set in onCreate from the application context; getPreferenceModel rebuilds it lazily if it is
     * still null.
     */
    private PreferenceModel preferenceModel;
    /**
     * Holds the dialog most recently built by initPicSelectPopupWindow; its item handlers read
     * this field at click time, so they dismiss whichever dialog was built last.
     */
    private Dialog dialog;
    // 复用同一个toast，避免多个toast重叠
    protected Toast toastInPage;

    /**
     * Assigned by each setContentView overload and released in onDestroy; stays null if no content
     * view was ever set.
     */
    private Unbinder unbinder;

    // 收到FINISH_ACTIVITY广播时是否需要finish
    private boolean isNeedFinish = false;
    /**
     * Gate for finishReceiver, toggled by setOrder; false by default, so ORDER_FINISH_ACTIVITY is
     * ignored unless enabled.
     */
    private boolean isOrder = false;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with ActivityManager.removeActivity in onDestroy.
        ActivityManager.addActivity(this);
        preferenceModel = PreferenceModel.instance(getApplicationContext());
        //初始化StatusBar
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 刚好明显一些
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }

        // Registered for every instance, but the flag is read when the broadcast arrives, so
        // setNeedFinish can be called at any point after creation.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(isNeedFinish){
                    finish();
                }
            }
        };
        ReceiverUtils.registerReceiver(this, broadcastReceiver, Constants.FINISH_ACTIVITY);



        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(isOrder){
                    finish();
                }
            }
        };

        ReceiverUtils.registerReceiver(this, finishReceiver, Constants.ORDER_FINISH_ACTIVITY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, getClass().getSimpleName() + ":onNewIntent");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs after the layout is set so ButterKnife can find the annotated views; a
        // subclass override that calls super first sees its fields already filled.
        unbinder = ButterKnife.bind(this);

        // When hasStatusBar is true the layout must contain a RelativeLayout with id frameHead, or
        // the cast or setPadding fails; set hasStatusBar to false before setContentView to skip
        // this. The top padding pushes the header below the translucent status bar.
        if(hasStatusBar){
            ((RelativeLayout) findViewById(R.id.frameHead)).setPadding(0, AppConstants.statusBarHeight, 0, 0);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        unbinder = ButterKnife.bind(this);

        if(hasStatusBar){
            ((RelativeLayout) findViewById(R.id.frameHead)).setPadding(0, AppConstants.statusBarHeight, 0, 0);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        unbinder = ButterKnife.bind(this);

        if(hasStatusBar){
            ((RelativeLayout) findViewById(R.id.frameHead)).setPadding(0, AppConstants.statusBarHeight, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void setNeedFinish(boolean NeedFinish) {
        isNeedFinish = NeedFinish;
    }

    public void setOrder(boolean order) {
        isOrder = order;
    }


    /**
     * Falls back to the application context if called before onCreate has assigned the field.
     */
    protected PreferenceModel getPreferenceModel() {
        if (preferenceModel == null) {
            preferenceModel = PreferenceModel.instance(JytApplication.getContext());
        }
        return preferenceModel;
    }

    /**
     * The uin is used only when the shared instance is created; later calls with another uin still
     * get the cached database until updateNoticeDB resets it.
     */
    public NoticeDB getNoticeDB(String uin) {
        if (noticeDB == null) {
            noticeDB = new NoticeDB(getBaseContext(), uin);
        }
        return noticeDB;
    }

    /**
     * Dropping the static reference makes the next getNoticeDB call build a fresh NoticeDB with
     * the uin it is given.
     */
    public static void updateNoticeDB() {
        noticeDB = null;
    }

    /**
     * Returning true consumes the back key so the default handling does not run; onBackPress then
     * runs on the main-thread handler and subclasses can override it. Any other key returns false
     * without going through super.onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键延迟200毫秒处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPress();
                }
            }, 200);
            return true;
        }
        return false;
    }

    /**
     * Default back action; because finish is overridden, this also plays the closing transition.
     */
    protected void onBackPress() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, getClass().getName() + " onDestroy");
        // 解绑
        if (unbinder != null) {
            unbinder.unbind();
        }

        // 注销广播
        ReceiverUtils.unregisterReceiver(this, broadcastReceiver);

        ReceiverUtils.unregisterReceiver(this, finishReceiver);

        // Removed before super.onDestroy, after both receivers are unregistered so no finish
        // broadcast reaches a destroyed instance.
        ActivityManager.removeActivity(this);

        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        // Activity.startActivity also routes through startActivityForResult, so plain starts get
        // the same opening transition.
        this.overridePendingTransition(R.anim.jyt_activity_out, R.anim.jyt_activity_out_reset);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish() so the transition applies to this closing activity.
        overridePendingTransition(R.anim.jyt_activity_in, R.anim.jyt_activity_in_reset);
    }

    protected boolean isPkgInstalled(String pckName) {
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 ask only for basic package info; a NameNotFoundException leaves
            // packageInfo null, which yields false.
            packageInfo = getPackageManager().getPackageInfo(pckName, 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }

    protected void startSystemBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Passing this package name as the browser application id lets the browser reuse its
            // window for links from this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
            this.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.displayTextShort(this, "您的手机没有安装浏览器");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void ClipboardUse(String str) {
        // The android.content ClipboardManager stores str as plain text on the system clipboard.
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(str);
    }

    protected void setSoftInputStatus(EditText v, boolean isToShow) {
        // Showing works only when v can take focus in a visible window; hiding uses v's window
        // token, and HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isToShow) {
            imm.showSoftInput(v, 0);
        }
        else {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 只显示短时间toast
     */
    protected void showToastShort(String content) {
        // Text that Validators.isEmpty rejects shows nothing.
        if (Validators.isEmpty(content)) {
            return;
        }
        if (toastInPage == null) {
            // Created with empty text on first use; setText below fills it on every call.
            toastInPage = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toastInPage.setText(content);
        toastInPage.show();
    }

    /**
     * @return 是否是电话
     */
    protected boolean matchPhone(String phoneNumber) {
        // matches() requires the whole string to fit: exactly 11 digits starting with 1, so
        // 13800000000 passes while 1380000000 (10 digits) and +8613800000000 fail. A null number
        // throws.
        Pattern pattern = Pattern.compile("^1\\d{10}");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    /**
     * 是否是邮箱
     */
    protected boolean matchEmail(String email) {
        Pattern pattern = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Clicks map by index: the first string (jyt_poput_pat) fires popupCameraClickListener and the
     * second fires popupPicClickListener. Each listener may be null and receives a null view, and
     * the dialog is dismissed after it runs.
     */
    protected Dialog initPicSelectPopupWindow(String title,
                                              final NoDoubleClickListener popupCameraClickListener,
                                              final NoDoubleClickListener popupPicClickListener) {

        String[] popupMenuItems = new String[] { getResources().getString(R.string.jyt_poput_pat),
                getResources().getString(R.string.jyt_poput_pic) };
        List<PopupWindowUtils.OnPopupItemClick> onPopupItemClicks = new ArrayList<>();
        onPopupItemClicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                if (popupCameraClickListener != null) {
                    popupCameraClickListener.onClick(null);
                }
                dialog.dismiss();
            }
        });
        onPopupItemClicks.add(new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                if (popupPicClickListener != null) {
                    popupPicClickListener.onClick(null);
                }
                dialog.dismiss();
            }
        });

        // Stored in the field before returning so the item handlers above can dismiss it.
        dialog = PopupWindowUtils.show(this, popupMenuItems, onPopupItemClicks, title,
                null, true);

        return dialog;
    }

    /**
     * 只支持数字和字母的输入框（密码框）
     */
    protected InputFilter[] getPasswordInputFilter(){

        // Keeps only ASCII digits and letters from the text being inserted, so typing or pasting
        // "a-b 1" inserts "ab1"; returning a String also drops any spans on the source.
        InputFilter filter=new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String str=new String();
                char c;

                for(int i=start; i<end; i++){
                     c = source.charAt(i);

                    if((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')){
                        str += c;
                    }
                }
                LogUtils.debug(TAG, "str:"+str);
                return str;
            }
        };
        // Filters run in array order, so the 18-character cap applies to what survives the
        // character filter.
        return new InputFilter[] { filter, new InputFilter.LengthFilter(18) };
    }
}
