/*
 * Shows the logged-in user's avatar, nickname, phone and password entry, and starts a sub-screen
 * for each with startActivityForResult, so every edit comes back through onActivityResult and is
 * routed by request code. Changing the avatar is a chain: a choice dialog picks camera or album,
 * the image is cropped into the large profile path, and it is re-saved at two sizes. The large and
 * then the small file are uploaded to one remote folder, and the small file's URL is posted to the
 * server. On success the change is copied into the held user, saved config, both static user
 * holders, the class-member table and the avatar view.
 */
package com.velvotro.landing.activity.mysetting;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.ActivityHelper;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.BaseFragmentActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.asynctask.CloudUploadTask;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.BitmapUtils;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.ImageContextUtils;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.PermissionManager;
import com.velvotro.landing.utils.ProgressDialogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.NewProgressDialog;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人设置
 */
public class UserInfoActivity extends BaseActivity {
    private static final String TAG = UserInfoActivity.class.getSimpleName();
    /** 从相册获取 */
    private static final int LOAD_IMAGE_FROM_ALBUM = 1;
    /** 从相机获取 */
    private static final int LOAD_IMAGE_FROM_CAMERA = 3;
    /** 从相册获取，开启裁剪图片功能 */
    private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;
    /** 从相机获取，开启裁剪图片功能 */
    private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;
    /**
     * Avatar source dialog; it is built by initPopupWindow after the view setup, so it stays null
     * until then, and both places that show it check for null.
     */
    private Dialog dialog;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.user_name_area)
    private RelativeLayout userNameArea;
    @InjectView(R.id.pwdTv)
    private TextView pwdTv;

    /** 用户信息头部区域 */
    @InjectView(R.id.user_icon_area)
    private RelativeLayout userIconArea;
    /** 手机号码 */
    @InjectView(R.id.phone_area)
    private RelativeLayout phoneArea;
    /** 登陆密码 */
    @InjectView(R.id.pwd_area)
    private RelativeLayout pwdArea;
    /** 用户头像 */
    @InjectView(R.id.user_icon)
    private ImageView userIcon;
    /** 用户名称 */
    @InjectView(R.id.user_name)
    private TextView userName;
    @InjectView(R.id.user_phone)
    private TextView userPhoneTv;
    /**
     * Holds the camera target returned by ImageContextUtils.getImageFromCamera; its URI string is
     * also written to noticeDb so onActivityResult can read it back.
     */
    public Result<Uri> result;

    /** 当前登录用户信息 */
    private LoginedUser loginedUser;
    /** 记录当前登陆方式 */
    private int loginMode = 0;
    private NewProgressDialog progressDialog;

    // ----------------以下是更新图片的内容--------
    private NoticeDB noticeDb;
    /**
     * Opened under the name "upYun"; uploadHead reads its "fileDomain" value to turn an uploaded
     * path into a full URL.
     */
    NoticeDB yunNoticeDB;
    private ClazzMemberDao clazzMemberDao = DBManager.getClazzMemberDao();

    /**
     * Only RESULT_OK results are handled; a cancelled sub-screen, camera or crop leaves everything
     * unchanged. Codes 41, 5 and 6 come from the three click handlers, and codes 1 to 4 from the
     * avatar flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 41) {
                // 更新用户名称后返回
                userName.setText(loginedUser.getNickName());
                setResult(RESULT_OK);
            }
            else if (requestCode == 5) {
                // 手机绑定回调，需要重绘界面
                loginedUser = getLoginedUser();
                // The user is reloaded first because the phone screen may have changed the bound
                // number that setPhoneArea shows.
                setPhoneArea();
            }
            else if (requestCode == 6) {
                // 密码修改回调, 处理同手机绑定后一样
                loginedUser = getLoginedUser();
                // 密码修改后，登录方式会变化
                loginMode = loginedUser.getLoginMode();
                // 密码两种展现
                setPwdArea();
            }
            else {//头像修改回调
                Uri captureResultUri = null;
                // Reads back the camera output URI that the camera button saved. It is used to
                // crop a camera shot and to delete that temporary file after cropping.
                captureResultUri = Uri.parse(noticeDb.getPhotoUrl());
                if (LOAD_IMAGE_FROM_ALBUM == requestCode) {
                    // The album picker returns the chosen image in data. The crop writes its
                    // output to the large profile path and reports back with code 2.
                    ImageContextUtils.getCutImage(this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM,
                            ImageUtils.getProfilePathBig(loginedUser.getLdUserId()));
                }
                else if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
                    ImageContextUtils.getCutImage(this, captureResultUri, REQUEST_CUT_IMAGE_4_CAMERA,
                            ImageUtils.getProfilePathBig(loginedUser.getLdUserId()));
                }
                else if (requestCode == REQUEST_CUT_IMAGE_4_ALBUM || requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                    // 裁剪回调
                    Bitmap bitmap = null;
                    try {
                        // Reads the cropped image from the large profile path. A null bitmap
                        // (missing or unreadable file) skips the resize and the upload.
                        bitmap = BitmapFactory.decodeFile(ImageUtils.getProfilePathBig(loginedUser.getLdUserId()));
                        if (bitmap != null) {
                            Map<String, String> filePathMap = new HashMap<String, String>();
                            filePathMap.put("s", ImageUtils.getProfilePathSmall(loginedUser.getLdUserId()));
                            filePathMap.put("l", ImageUtils.getProfilePathBig(loginedUser.getLdUserId()));
                            // The small copy is 160x160, and the large copy is 640x640 written
                            // over the cropped file at the same path, so the upload below sends
                            // the resized version.
                            BitmapUtils.saveBitmap2FileName(bitmap, filePathMap.get("s"), 160, 160);
                            BitmapUtils.saveBitmap2FileName(bitmap, filePathMap.get("l"), 640, 640);
                        }
                    }
                    catch (Exception e) {
                        // If decoding worked but a save failed, bitmap is still non-null and the
                        // upload below still runs.
                        LogUtils.error("error.out", e);
                    }

                    if (bitmap != null) {
                        // The progress dialog stays up across both uploads and the server call.
                        // Only their success or failure callbacks dismiss it.
                        ProgressDialogUtils.show("正在更换头像", progressDialog);
                        // A single folder path is made once so both sizes share it: for example
                        // ".../X/l.jpg" and ".../X/s.jpg".
                        String saveFilePath = "/upload/photo/" + DateUtils.getIndexName() + UUIDUtils.createId() ;
                        upyUpload(ImageUtils.getProfilePathBig(loginedUser.getLdUserId()), saveFilePath, true);
                    }

                    // Only the camera's temporary capture is deleted; an album source file is
                    // never touched.
                    if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                        File file = new File(captureResultUri.getPath());
                        file.delete();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate");
        // initData must run before initView because the widgets read loginedUser and loginMode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        initData();
        initView();
        initPopupWindow();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        loginedUser = getLoginedUser();
        noticeDb = getNoticeDB();
        // Separate store from noticeDb, used only to look up the file domain for uploaded avatars.
        yunNoticeDB = new NoticeDB(this, "upYun", UserType.UNKNOWN.getValue());
        loginMode = loginedUser.getLoginMode();
        progressDialog = new NewProgressDialog(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        initWidgets();
        initEvent();
    }

    private void initWidgets() {
        returnBtn.setVisibility(View.VISIBLE);
        // Leaving by this button reports RESULT_OK, the same as onBackPress.
        returnBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }});
        title.setText("个人信息");
        //绘制头像或默认头像
        String userHeadUrl = loginedUser.getHeadIcon();
        // An empty head icon URL shows the bundled default; otherwise Glide loads it as a circle,
        // with the same default as placeholder.
        if (Validators.isEmpty(userHeadUrl)) {
            userIcon.setImageResource(R.drawable.img_list_user_150_default);
        }
        else {
            GlideUtil.getInstance().loadCircleImage(this, userIcon, userHeadUrl, false, 0,
                    R.drawable.img_list_user_150_default);
        }
        //绘制名称
        String userRealName = loginedUser.getNickName();
        userName.setText(userRealName);
        setPhoneArea();
        setPwdArea();
    }

    private void initEvent() {
        // 修改用户名
        userNameArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, ChangeNameActivity.class);
                intent.putExtra("param_content", userName.getText().toString().trim());
                UserInfoActivity.this.startActivityForResult(intent, 41);
            }
        });
        // 修改用户头像
        userIconArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Checks for external storage, then asks for READ_EXTERNAL_STORAGE with request
                // code 3. If it is not granted yet on API 23+, a toast shows and
                // onRequestPermissionsResult opens the dialog once the user grants it. Below API
                // 23 the dialog opens straight away.
                if (!ContextUtils.hasSdCard()) {
                    showToastShort("没有安装SD卡时不能使用图片功能，请安装SD卡");
                } else {
                    boolean hasSDPermission = PermissionManager.requestPermissions(UserInfoActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    if (!hasSDPermission && Build.VERSION.SDK_INT >= 23) {
                        showToastShort("没有文件读取权限，无法正常使用相册");
                    } else if (dialog != null) {
                        dialog.show();
                    }
                }
            }
        });
        
        //查看图片
        userIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                //启动图片浏览
                String loadUrl = UserInfoActivity.this.loginedUser.getHeadIcon();
                if(!Validators.isEmpty(loadUrl)){
                	// The stored icon is the small upload (see upyUpload), so the viewer swaps to
                	// the large copy in the same folder: ".../X/s.jpg" becomes ".../X/l.jpg".
                	if(loadUrl.contains("/s.jpg")){
                		loadUrl = loadUrl.replace("/s.jpg", "/l.jpg");
                	}
                    ActivityHelper.gotoViewImageActivity(UserInfoActivity.this, 2, 0, new String[] {loadUrl});
                }
               
                
            }});
        
        // 绑定手机号或者更改手机号
        phoneArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // from_type is 4 when a phone is already bound (change number) and 3 when none is
                // bound (bind a new one).
                int type = 4;
                String phoneNumber = UserInfoActivity.this.loginedUser.getPhone();
                if (Validators.isEmpty(phoneNumber)) {
                    type = 3;
                }
                Intent intent = new Intent(UserInfoActivity.this, BindPhoneActivity.class);
                intent.putExtra("from_type", type);
                UserInfoActivity.this.startActivityForResult(intent, 5);
            }
        });

        // 登陆密码：修改密码 or 设置密码
        pwdArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // type 0 asks ModifyPwdActivity to change the existing password and type 1 to set
                // one, matching the labels in setPwdArea; mode 2 never gets here because the row
                // is hidden.
                int type = 0;
                if (UserInfoActivity.this.loginMode == 0) {
                    type = 0;
                }
                else {
                    type = 1;
                }
                Intent intent = new Intent(UserInfoActivity.this, ModifyPwdActivity.class);
                intent.putExtra("type", type);
                UserInfoActivity.this.startActivityForResult(intent, 6);
            }
        });
    }

    /** 手机号码展示区域重绘 */
    private void setPhoneArea() {
        // Shows "未绑定" when no phone is stored, otherwise the phone from a fresh getLoginedUser
        // call.
        String phoneAreaString = "未绑定";
        String phone = loginedUser.getPhone();
        if (Validators.isEmpty(phone)) {
            phoneAreaString = "未绑定";
        }
        else {
            phoneAreaString = getLoginedUser().getPhone();
        }
        userPhoneTv.setText(phoneAreaString);
    }

    /** 密码区域重绘 */
    private void setPwdArea() {
        // Visibility is reset first so the row reappears if the login mode changes away from 2.
        pwdArea.setVisibility(View.VISIBLE);
        if (loginMode == 2) {
            pwdArea.setVisibility(View.GONE);
        }
        else if (loginMode == 0) {
            pwdTv.setText("修改密码");
        }
        else {
            pwdTv.setText("设置密码");
        }
    }

    private void initPopupWindow() {
        // 头像来源选择对话框
        dialog = initPicSelectPopupWindow("", new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 照相
                result = ImageContextUtils.getImageFromCamera(UserInfoActivity.this, LOAD_IMAGE_FROM_CAMERA);
                noticeDb.setPhotoUrl(result.getValue().toString());
            }
        }, new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 从本地相册获取
                ImageContextUtils.getMediaStoreImageForSingle(UserInfoActivity.this, LOAD_IMAGE_FROM_ALBUM);
            }
        });
    }
    /***
     *
     * @param localFilePath 图片上传到本地路径
     * @param saveFilePath  保存图片路径
     * @param firstUpload  first为true表示上传大图，否则小图
     */
    private void upyUpload(final String localFilePath,final String saveFilePath,final boolean firstUpload){

        //先传大图，再传小图
        String path;
        // Runs twice in sequence. The first call (firstUpload true) sends the large file as l.jpg,
        // and its success callback calls this again with the small profile file as s.jpg in the
        // same saveFilePath folder.
        if(firstUpload){
            path = saveFilePath + "/l.jpg";
        }else{
            path = saveFilePath + "/s.jpg";

        }

        final Params params = new Params(localFilePath);

        // The remote target is the computed path; the only Params value is the local file to send.
        CloudUploadTask task = new CloudUploadTask(UserInfoActivity.this, false,path);

        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // The success result carries the uploaded file's path. Only the second (small)
                // upload passes it to uploadHead, so the small image's path is what the server
                // stores.
                String  url =(String)result.getObject();
                if(!firstUpload){
                    uploadHead(url);
                } else{
                    upyUpload(ImageUtils.getProfilePathSmall(loginedUser.getLdUserId()),
                            saveFilePath, false);
                }

            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // A failure at either stage ends the flow here and closes the progress dialog. If
                // the small upload fails, the large file has already been uploaded.
                ProgressDialogUtils.dismiss(handler, progressDialog, UserInfoActivity.this);
                showToastShort("图片上传失败");

            }
        });
        //上传图片到又拍云
        task.execute(params);
    }


    /**
     * 上传头像到后台服务器
     * @param picUrl
     */
    private void uploadHead(final String picUrl){
        // The full avatar URL is the stored file domain followed by the path returned from the
        // upload.
        final String youpaiyunPicUrl = yunNoticeDB.getStringValue("fileDomain") + picUrl;
        //上传头像url
        BaseHttpTask userInfoTask = new BaseHttpTask(this, false);
        userInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                // On server success the new URL is copied into the held user, the last-login
                // config and the static user holders of both base activity types, so other screens
                // see it too.
                ToastUtils.displayTextShort(UserInfoActivity.this, "头像已上传");
                loginedUser.setHeadIcon(youpaiyunPicUrl);
                ApplicationConfigHelper.setLastLoginUserInfo(loginedUser);
                BaseActivity.setLoginedUser(loginedUser);
                BaseFragmentActivity.setLoginedUser(loginedUser);
                if(!Validators.isEmpty(youpaiyunPicUrl)) {   //加载展示头像
                    GlideUtil.getInstance().loadCircleImage(UserInfoActivity.this, userIcon, youpaiyunPicUrl, false, 0,
                            R.drawable.img_list_user_150_default);
                }
                // Also updates this user's icon in the class-member table, so cached member lists
                // show the new avatar.
                clazzMemberDao.updateIconByIdAndType(loginedUser.getLdUserId(), youpaiyunPicUrl);
                ProgressDialogUtils.dismiss(handler, progressDialog, UserInfoActivity.this);

            }
        });
        userInfoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ProgressDialogUtils.dismiss(handler, progressDialog, UserInfoActivity.this);
                showToastShort("头像上传失败");

            }
        });
        // The response body is not parsed; the success callback only needs the call to succeed.
        userInfoTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return null;
            }
        });
        // 加载网络资源
        String httpUrl = loginedUser.getWebsiteConfig().getMpUrl()
                    + "/user/userInfoModify.htm";
        // 准备参数
        Params param1 = new Params(httpUrl);
        // The server call names the field to change ("icon") and its new value, the full avatar
        // URL.
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("key", "icon");
        paramsMap.put("keyValue", youpaiyunPicUrl);

        Params param2 = new Params(paramsMap);
        // 执行网络加载
        userInfoTask.execute(param1, param2);
    }

    /**
     * app全局有权限回调处理
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 3 matches the storage permission request made from the avatar click. An empty
        // grantResults (request cancelled) does nothing.
        if (requestCode == 3) {
            // 请求SD卡权限回调
            LogUtils.debug(TAG, "请求SD卡权限回调");
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.displayTextShort(this, "没有文件读取权限，无法正常使用相册");
                } else if (dialog != null) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * onResume, onPause, onStop and onDestroy only log after calling super; there is no state to
     * save or release.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The system back action reports RESULT_OK and finishes, the same as the return button, so the
     * caller gets the same result either way.
     */
    @Override
    protected void onBackPress() {
        LogUtils.debug(TAG, "onBackPress");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.debug(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.debug(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "onDestroy");
    }
}
