/*
 * Shows one class's settings screen and lets the user edit it. The class row and its member list
 * are loaded from local DAOs using the id passed in the intent, and initWidegt then fills the
 * views and wires click handlers that depend on whether the logged-in user is the class manager. A
 * new icon can come from the camera, the album or server-provided system icons. The photo path
 * runs through crop, then resizing into two local files, then two chained cloud uploads, then a
 * server call that stores the URL, and finally a local database update. Leaving the class,
 * transferring the manager role and sharing an invitation through the WeChat SDK each go through
 * server tasks or child activities. onResume reruns initData and initWidegt, so views, listeners
 * and WeChat registration are rebuilt each time the screen returns.
 */
package com.velvotro.landing.activity.classcircle;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.addressbook.AddressClazzBookActivity;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.asynctask.CloudUploadTask;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.MsgDao;
import com.velvotro.landing.db.MsgSessionDao;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.ContentMsg;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.NewMsgTypeEnum;
import com.velvotro.landing.enums.SessionEnum;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.Callback2;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.BitmapUtils;
import com.velvotro.landing.utils.CacheUtils;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.ImageContextUtils;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.PermissionManager;
import com.velvotro.landing.utils.PermissionUtils;
import com.velvotro.landing.utils.ProgressDialogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.popupwindow.PopupWindowUtils;
import com.velvotro.landing.view.CommonTwoBtnDialog;
import com.velvotro.landing.view.NewProgressDialog;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级服务
 */
public class ClassServiceActivity extends BaseActivity {

    /**
     * Tag passed to LogUtils for this screen's debug output.
     */
    private final static String TAG = ClassServiceActivity.class.getSimpleName();

    /**
     * Intent extra key for the class id; initData reads it with a default of 0 when the caller
     * leaves it out.
     */
    public static final String PARAM_CLASSID = "param.classid";
    //从本地系统相册选择图片
    private static final int REQUEST_CUT_IMAGE_4_ALBUM = 3;
    //从照相机获取图片
    private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;
    //name修改标签
    private static final int REQUEST_CHANGE_CLASSNAME = 5;
    //转让班主任权限标签
    private static final int REQUEST_GIVE_CLASS = 6;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.schoolname)
    private TextView schoolname;
    @InjectView(R.id.classIcon)
    private ImageView classIcon;
    @InjectView(R.id.classIconLayout)
    private RelativeLayout classIconLayout;
    @InjectView(R.id.className)
    private TextView className;
    @InjectView(R.id.classNameLayout)
    private RelativeLayout classNameLayout;
    @InjectView(R.id.classNumber)
    private TextView classNumber;
    @InjectView(R.id.classMemSize)
    private TextView classMemSize;
    @InjectView(R.id.classMemLayout)
    private RelativeLayout classMemLayout;
    @InjectView(R.id.classInviteLayout)
    private RelativeLayout classInviteLayout;
    @InjectView(R.id.classGiveLayout)
    private RelativeLayout classGiveLayout;
    @InjectView(R.id.leaveBtn)
    private Button leaveBtn;

    @InjectView(R.id.addImg)
    private ImageView addImg;

    /**
     * Right-hand arrows, hidden for users who are not the manager, since those rows then have no
     * edit action.
     */
    @InjectView(R.id.arrowImg)
    private ImageView arrowImg;

    @InjectView(R.id.arrowImg2)
    private ImageView arrowImg2;

    /**
     * Class row for the current user and classId; null means the lookup failed, and onCreate and
     * onResume stop before touching any view.
     */
    private Clazz clazz;

    /**
     * Members loaded with the false flag in initData; the list size feeds the member count label,
     * and the list itself is handed to the member list screen.
     */
    private List<ClazzMember> noParmemberList;

    /**
     * DAOs are fetched once from DBManager when the activity object is constructed and reused by
     * every query and update below.
     */
    private ClazzDao clazzDao = DBManager.getClazzDao();
    private ClazzMemberDao clazzMemberDao = DBManager.getClazzMemberDao();

    private MsgDao msgDao = DBManager.getMsgDao();
    private MsgSessionDao sessionDao = DBManager.getMsgSessionDao();
    /**
     * Class id from the intent; upyUpload uses it to find the small local icon file for the second
     * upload.
     */
    private long classId;
    //是否有读SD卡权限，默认为false
    private boolean hasReadPermission = false;
    //是否有打开照相机权限，默认为false
    private boolean hasCamaraPermission = false;

    /**
     * Camera capture handle set when the camera is chosen; onActivityResult reads its Uri for
     * request 2 and again to delete the capture after a camera crop.
     */
    public Result<Uri> result;

    /**
     * Photo source picker built in showAlbumPopWindow; the album result and the camera-denied
     * branch dismiss it.
     */
    private Dialog dialog;

    /**
     * Progress dialog shown while the icon is being replaced; every success and failure callback
     * of the upload chain dismisses it.
     */
    private NewProgressDialog progressDialog;
    /**
     * Settings store opened under "upYun"; uploadHead reads its "fileDomain" value to turn
     * relative icon paths into full URLs.
     */
    NoticeDB yunNoticeDB;

    /**
     * WeChat API handle, null until checkAndRegistWxapi or requestWxConfig creates it; while it is
     * null, isWxInstall stays false, so sharing shows the not-installed toast.
     */
    private IWXAPI wxapi;
    private boolean isWxInstall;
    //微信appId
    private String appId;
    //微信秘钥
    private String secretId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initData, because initData can finish() the activity and
        // the later steps need the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clazz_service_activity);
        progressDialog = new NewProgressDialog(this);
        initData();
        // initData has already shown a toast and called finish() when the class is missing;
        // returning here keeps initTitle and initWidegt from dereferencing a null clazz.
        if (clazz == null) {
            return;
        }
        initTitle();
        initWidegt();
    }

    private void initData() {
        // A missing extra yields 0, which is then used as the class id in the lookup below.
        classId = getIntent().getLongExtra(PARAM_CLASSID, 0);
        // The lookup is keyed by logged-in user id, user type value and class id, so a class not
        // stored for this user returns null.
        clazz = clazzDao.getClazzByIds(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), classId);

        if (clazz == null) {
            ToastUtils.displayTextShort(this, "班级信息不存在，请重试");
            // finish() only schedules closing the screen, so the explicit return is still needed
            // to skip the member query and WeChat setup.
            finish();
            return;
        }

        noParmemberList = clazzMemberDao.getMembersByCid(clazz.getClassId(), false);

        // Opened with UserType.UNKNOWN's value; only uploadHead reads from this store.
        yunNoticeDB = new NoticeDB(this, "upYun", UserType.UNKNOWN.getValue());

        // Runs on every initData call, that is in onCreate and again in each onResume, so WeChat
        // may be registered several times per visit.
        checkAndRegistWxapi();
    }


    private void initTitle() {
        // The return button calls finish() through NoDoubleClickListener, which filters rapid
        // repeat taps.
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        title.setText("班级维护");
    }

    private void initWidegt() {
        // Manager status is decided by comparing the class managerId with the logged-in user's id;
        // onActivityResult and leaveBtn use the same test.
        if (clazz.getManagerId() != getLoginedUser().getLdUserId()) {
            //不是班主任：隐藏箭头和转让班主任入口，更改布局
            arrowImg.setVisibility(View.GONE);
            arrowImg2.setVisibility(View.GONE);
            classGiveLayout.setVisibility(View.GONE);

            // The icon keeps its existing size but is re-anchored to the parent's right edge with
            // a 15dp right margin and 8dp top and bottom margins, taking the place of the hidden
            // arrow.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(classIcon.getLayoutParams());
            lp.setMargins(0, (int) DisplayUtils.getPxByDp(8), (int) DisplayUtils.getPxByDp(15), (int) DisplayUtils.getPxByDp(8));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            classIcon.setLayoutParams(lp);

            // Same re-anchoring for the name text, with 14dp vertical margins; the text is then
            // drawn in grey.
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(className.getLayoutParams());
            lp2.setMargins(0, (int) DisplayUtils.getPxByDp(14), (int) DisplayUtils.getPxByDp(15), (int) DisplayUtils.getPxByDp(14));
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            className.setLayoutParams(lp2);

            className.setTextColor(Color.parseColor("#999999"));
        } else {
            //班主任，修改头像，修改班级名称
            classIconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关闭软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Below Android 6.0 a missing read permission is treated as granted, so only
                    // 6.0 and above can reach the no-permission toast.
                    hasReadPermission = PermissionManager.checkPermission(ClassServiceActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    // Android6.0以下视为已有读取权限
                    if (!hasReadPermission &&
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                        hasReadPermission = true;
                    }
                    if (hasReadPermission) {
                        showAlbumPopWindow();
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            showAlbumPopWindow();
                        } else {
                            // On 6.0 and above without read permission, only a toast is shown;
                            // this handler does not request the permission.
                            ToastUtils.displayTextShort(ClassServiceActivity.this, "没有文件读取权限，无法正常使用相册");
                        }
                    }
                }
            });

            classNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current displayed name, class id and pid; the new name comes back
                    // under REQUEST_CHANGE_CLASSNAME and is saved in onActivityResult.
                    Intent intent = new Intent(ClassServiceActivity.this, ChangeClassNameActivity.class);
                    intent.putExtra("param_content", className.getText().toString().trim());
                    intent.putExtra("param_classId", clazz.getClassId());
                    intent.putExtra("param_pId", clazz.getPId());
                    startActivityForResult(intent, REQUEST_CHANGE_CLASSNAME);
                }
            });
        }
        // The texts are rewritten on each initWidegt call, so changes stored locally while the
        // screen was hidden appear after onResume.
        schoolname.setText(clazz.getSchoolName());
        className.setText(clazz.getClassName());
        classNumber.setText(clazz.getClassCode());
        // The label is the list size followed by "人"; for example, 12 members shows "12人".
        classMemSize.setText(noParmemberList.size() + "人");

        // Loads the class logo as a circle image, falling back to img_index_list when the logo is
        // missing or fails to load.
        GlideUtil.getInstance().loadCircleImage(this, classIcon, clazz.getClassLogo(), false, 0, R.drawable.img_index_list);

        classMemLayout.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(ClassServiceActivity.this, AddressClazzBookActivity.class);
                intent.putExtra("is_select_mode", false);
                intent.putExtra("group_name", "班级成员");
                intent.putExtra("group_id", clazz.getClassId());
                intent.putExtra("master_pid", clazz == null ? 0 : clazz.getManagerPid());
                // The cast needs the list returned by ClazzMemberDao to be a Serializable type,
                // otherwise a ClassCastException is thrown at tap time.
                intent.putExtra("one_clazz_member_list", (Serializable) noParmemberList);
                startActivity(intent);
            }
        });

        // The invite row shares the class QR link to a WeChat chat through the listener built by
        // shareAdd.
        classInviteLayout.setOnClickListener(shareAdd());

        classGiveLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                giveClassManager();
            }
        });

        leaveBtn.setOnClickListener(new  NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // A manager cannot leave directly: the dialog offers giveClassManager instead,
                // while any other member gets a confirmation that calls exitClass.
                if (clazz.getManagerId() == getLoginedUser().getLdUserId()) {
                    //如果是班主任， 提示先转让，再退出班级，点击去转让
                    CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(ClassServiceActivity.this, R.style.dialog, "由于您是班主任角色，退出班级请先转让班主任", "转让班主任",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    giveClassManager();
                                }
                            }, "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    commonTwoBtnDialog.show();
                } else {
                    //向服务器发送请求，确认退出班级
                    CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(ClassServiceActivity.this, R.style.dialog, "确定退出班级？", "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    exitClass();
                                }
                            }, "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    commonTwoBtnDialog.show();
                }
            }
        });
    }

    /**
     * 分享给朋友
     *
     * @return
     */
    private NoDoubleClickListener shareAdd() {
        // Builds the invite listener; each tap checks the WeChat state at that moment rather than
        // when the listener was created.
        return new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // isWxInstall is also false while the WeChat config request is still pending, so
                // early taps land here too.
                if (!isWxInstall) {
                    ToastUtils.displayTextShort(ClassServiceActivity.this, "未安装微信");
                } else if (wxapi == null) {
                    ToastUtils.displayTextShort(ClassServiceActivity.this, "分享失败，请稍后重试");
                    // Retries configuration, so a later tap can succeed once wxapi has been
                    // created.
                    checkAndRegistWxapi();
                } else {
                    WXWebpageObject webPage = new WXWebpageObject();
                    //班级二维码
                    webPage.webpageUrl = clazz.getClassQrUrl();
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = webPage;
                    msg.title = "邀请您加入班级";
                    msg.description = "点击此消息加入【" + clazz.getClassName() + "】，一起组建我们的班级吧！";
                    // Thumbnail bytes come from ImageUtils, sized by
                    // Constants.SHARE_WX_ZOOM_PIC_VAL; the true argument is passed through to
                    // bmpToByteArray.
                    msg.thumbData = ImageUtils.bmpToByteArray(ImageUtils.imageZoom(null, Constants.SHARE_WX_ZOOM_PIC_VAL), true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current millisecond timestamp serves as the transaction id, so each send
                    // carries a distinct id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // WXSceneSession sends to a single chat rather than to the moments feed.
                    req.scene = SendMessageToWX.Req.WXSceneSession;

                    wxapi.sendReq(req);
                }
            }
        };
    }

    /**
     * 转让班主任权限, 如果不是班主任，没资格转让班主任
     */
    private void giveClassManager() {
        // The manager check is repeated here because this method is reached both from the transfer
        // row and from the leave dialog.
        if (getLoginedUser().getLdUserId() != clazz.getManagerId()) {
            showToastShort("您不是班主任噢");
        } else {
            Intent intent = new Intent(this, GiveClassManagerActivity.class);
            intent.putExtra("param_classId", clazz.getClassId());
            intent.putExtra("param_PId", clazz.getPId());
            // The chosen new manager and any cleared application ids come back under
            // REQUEST_GIVE_CLASS.
            startActivityForResult(intent, REQUEST_GIVE_CLASS);
        }
    }

    /**
     * 退出班级
     */
    private void exitClass() {
        BaseHttpTask exitClassTask = new BaseHttpTask(this, false);
        // On success, the user's own member row (by pid) is removed from this class first, then
        // the class row, and then MainActivity is opened and this screen finishes.
        exitClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                showToastShort(result.getMessage());
                List<Long> idList = new ArrayList<Long>();
                idList.add(clazz.getPId());
                clazzMemberDao.deleteBatchByIdAndType(clazz.getClassId(), getLoginedUser().getUserType().getValue(), idList);
                List<Long> localIds = new ArrayList<Long>();
                localIds.add(clazz.getClassId());

                clazzDao.deleteBatchById(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), localIds);
                startActivity(new Intent(ClassServiceActivity.this, MainActivity.class));
                finish();
            }
        });
        exitClassTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // On failure, only the server message is shown and local data is left untouched.
                showToastShort(result.getMessage());
            }
        });
        // The endpoint is the user's configured mp URL plus the exit path; the first Params
        // carries the URL and the second carries pid and cid.
        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/exitClass.htm";
        Params param1 = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("pid", clazz.getPId());
        paramsMap.put("cid", clazz.getClassId());
        Params param2 = new Params(paramsMap);
        exitClassTask.execute(param1, param2);
    }

    private void showAlbumPopWindow() {
        // Builds the three-choice picker: camera, album, or system icons.
        dialog = initClassPicSelectPopupWindow(
                "",
                new View.OnClickListener() {// 拍照
                    @Override
                    public void onClick(View v) {
                        // The returned flag decides whether to capture now; request code 4 is also
                        // the code onRequestPermissionsResult handles for the camera, and it
                        // reopens this picker there.
                        hasCamaraPermission = PermissionUtils
                                .checkAndApplyfPermissionActivity(ClassServiceActivity.this, new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CUT_IMAGE_4_CAMERA);
                        if (hasCamaraPermission) {
                            //获取拍照的图片
                            result = ImageContextUtils.getImageFromCamera(ClassServiceActivity.this, 2);
                        } else {
                            ToastUtils.displayTextShort(ClassServiceActivity.this, "没有摄像头权限，无法正常使用拍照");
                            dialog.dismiss();
                        }
                    }
                },
                new View.OnClickListener() {// 从相册中选择
                    @Override
                    public void onClick(View v) {
                        // Request code 1 opens single-image selection; onActivityResult sends the
                        // picked image to cropping.
                        ImageContextUtils.getMediaStoreImageForSingle(ClassServiceActivity.this, 1);
                    }
                },
                new View.OnClickListener() {// 系统头像

                    @Override
                    public void onClick(View arg0) {
                        // System icons skip cropping and cloud upload: the chosen URL goes
                        // straight to uploadHead.
                        dialog.dismiss();
                        List<String> datas = new ArrayList<String>();
                        // The cached "class.icon" list, when present, avoids a server request;
                        // otherwise getSystemClassIcon fetches the list and caches it.
                        if (CacheUtils.getObjectFromCache("class.icon") != null) {
                            List<String> picsUrl = (List<String>) CacheUtils.getObjectFromCache("class.icon");
                            Dialog dialog = PopupWindowUtils.showSystemIcon(ClassServiceActivity.this, picsUrl, true, new Callback2() {
                                @Override
                                public void callback(Object... params) {
                                    String selectIconPicUrl = (String) params[0];
                                    uploadHead(selectIconPicUrl);
                                }
                            });
                            dialog.show();
                        } else {
                            //获取系统头像
                            getSystemClassIcon();
                        }
                    }
                }

        );
        dialog.show();
    }

    private void getSystemClassIcon() {
        // Fetches the default icon list, caches it and opens the icon chooser; the chosen URL is
        // passed to uploadHead.
        BaseHttpTask getSystemDefaultIcon = new BaseHttpTask(this, false);
        getSystemDefaultIcon.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // The data callback below returns the raw JSONObject, so getObject() here is the
                // whole response body containing "picList".
                JSONObject resultJson = (JSONObject) result.getObject();
                JSONArray picArray = resultJson.getJSONArray("picList");
                List<String> picsUrl = new ArrayList<String>();
                for (int j = 0; j < picArray.size(); j++) {
                    String picurl = picArray.getString(j);
                    picsUrl.add(picurl);
                }
                // Stores the URL list under "class.icon" with an expiry argument of 24 * 60 =
                // 1440, the units being those CacheUtils uses; showAlbumPopWindow reads this key.
                CacheUtils.setObjectToCacheExpiryTime("class.icon", (Object) picsUrl, 24 * 60);
                Dialog dialog = PopupWindowUtils.showSystemIcon(ClassServiceActivity.this, picsUrl, true, new Callback2() {
                    @Override
                    public void callback(Object... params) {
                        String selectIconPicUrl = (String) params[0];
                        uploadHead(selectIconPicUrl);
                    }
                });
                dialog.show();

            }
        });
        getSystemDefaultIcon.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // The progress dialog is dismissed on failure, in case it is showing.
                ProgressDialogUtils.dismiss(handler, progressDialog, ClassServiceActivity.this);
                showToastShort("获取系统头像失败");
            }
        });
        getSystemDefaultIcon.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                return jSONObject;
            }
        });
        // Sent with an empty parameter map; the server returns the same list for every class.
        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/defaultIcon.htm";
        Params param1 = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        Params param2 = new Params(paramsMap);
        getSystemDefaultIcon.execute(param1, param2);
    }

    /**
     * 获取打开系统摄像头和SD卡读写权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 3 only records the read permission result; request code 4 decides camera
        // access and can reopen the picker.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CUT_IMAGE_4_ALBUM) {
            LogUtils.debug(TAG, "请求SD卡权限回调");
            // Only the first grant result is inspected; an empty array leaves hasReadPermission
            // unchanged.
            if (grantResults != null && grantResults.length > 0) {
                //查看当前权限使用情况（读取相册权限是否被授予），拒绝为 -1， 同意为 0，回调中的Result大小对应传递的Permission权限申请内容
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //修改为未授权状态
                    hasReadPermission = false;
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasReadPermission = true;
                }
            }
        } else if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
            LogUtils.debug(TAG, "请求摄像头权限回调");
            // Below KitKat, the camera callback does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                int checkOp = appOpsManager.checkOp(AppOpsManager.OPSTR_READ_CONTACTS, android.os.Process.myUid(), getPackageName());
                // MODE_ALLOWED sets the flag and reopens the picker, and MODE_FOREGROUND does the
                // same only if the camera permission check also passes; every other mode clears
                // the flag.
                switch (checkOp) {
                    case AppOpsManager.MODE_ALLOWED://授权
                        hasCamaraPermission = true;
                        showAlbumPopWindow();
                        break;
                    case AppOpsManager.MODE_IGNORED://忽略
                        ToastUtils.displayTextLong(ClassServiceActivity.this, "您拒绝了读取手机信息的权限,请手动开启权限");
                        hasCamaraPermission = false;
                        break;
                    case AppOpsManager.MODE_ERRORED://拒绝
                        hasCamaraPermission = false;
                        break;
                    case AppOpsManager.MODE_DEFAULT://默认
                        hasCamaraPermission = false;
                        break;
                    case AppOpsManager.MODE_FOREGROUND://前台
                        if (PermissionManager.checkPermission(ClassServiceActivity.this, Manifest.permission.CAMERA)) {
                            hasCamaraPermission = true;
                            showAlbumPopWindow();
                        }
                        break;
                }
            }
        }
    }

    /*
     * 将班级头像上传到又拍云服务器上，
     */
    private void upyUpload(String localFilePath, String saveFilePath, final boolean firstUpload) {
        // Copied into a final local so the success callback can start the second upload under the
        // same remote folder.
        final String sPath = saveFilePath;
        String path = null;
        // The first call uploads the large file as "l.jpg" and the second the small one as
        // "s.jpg"; for example, folder "/upload/photo/abc" gives "/upload/photo/abc/l.jpg" and
        // then "/upload/photo/abc/s.jpg".
        if (firstUpload) {
            path = saveFilePath + "/l.jpg";
        } else {
            path = saveFilePath + "/s.jpg";
        }
        Params params = new Params(localFilePath);
        CloudUploadTask task = new CloudUploadTask(this, false, path);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                String url = (String) result.getObject();

                // Only the second upload's returned URL, that of the small image, reaches
                // uploadHead; the large upload's URL is dropped.
                if (!firstUpload) {
                    uploadHead(url);
                } else {
                    // Chains the small-icon upload, located by the classId field, into the same
                    // folder.
                    upyUpload(ImageUtils.getClassIconPathSmall(classId), sPath, false);
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // A failure at either stage dismisses the progress dialog and ends the chain, so
                // the server is never told about a partial upload.
                ProgressDialogUtils.dismiss(handler, progressDialog, ClassServiceActivity.this);
                showToastShort("图片上传失败");
            }
        });
        task.execute(params);

    }

    /**
     * @Description 调接口上传又拍云的头像地址，并保存到本地数据库
     */
    private void uploadHead(String picUrl) {
        final String realPic;
        // Any value containing "http" anywhere is taken as a full URL; otherwise the stored
        // "fileDomain" is prepended, for example fileDomain + "/upload/photo/abc/s.jpg".
        if (picUrl.indexOf("http") != -1) {
            realPic = picUrl;
        } else {
            realPic = yunNoticeDB.getStringValue("fileDomain") + picUrl;
        }
        final String youpaiyunPicUrl = realPic;
        BaseHttpTask modifyClassIcon = new BaseHttpTask(this, false);
        modifyClassIcon.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                ToastUtils.displayTextShort(ClassServiceActivity.this, "班级头像已上传");
                // The image view is reloaded only for a non-empty URL, but the logo is saved
                // locally either way.
                if (!Validators.isEmpty(youpaiyunPicUrl)) {
                    GlideUtil.getInstance().loadCircleImage(ClassServiceActivity.this, classIcon, youpaiyunPicUrl, false, 0, R.drawable.img_index_list);
                }
                // The new logo is written to the local class row through the batch update API,
                // using a one-element id list and map keyed by the class id.
                clazz.setClassLogo(youpaiyunPicUrl);

                Map<Long, Clazz> clazzMap = new HashMap<>();
                List<Long> updateIds = new ArrayList<>();
                clazzMap.put(clazz.getClassId(), clazz);
                updateIds.add(clazz.getClassId());
                clazzDao.updateBatchById(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), updateIds, clazzMap);

                ProgressDialogUtils.dismiss(handler, progressDialog, ClassServiceActivity.this);
            }
        });
        modifyClassIcon.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ProgressDialogUtils.dismiss(handler, progressDialog, ClassServiceActivity.this);
                showToastShort("头像上传失败");
            }
        });
        modifyClassIcon.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                // Returning null means the success callback gets no payload object; it only needs
                // to know the call succeeded.
                return null;
            }
        });
        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/modifyClass.htm";
        Params param1 = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        // The server receives the full icon URL as cicon together with cid and pid.
        paramsMap.put("cicon", youpaiyunPicUrl);
        paramsMap.put("cid", clazz.getClassId());
        paramsMap.put("pid", clazz.getPId());
        Params param2 = new Params(paramsMap);
        modifyClassIcon.execute(param1, param2);
    }

    @Override
    protected void onResume() {
        // initData and initWidegt run again on each resume, including the first one right after
        // onCreate, so the DB lookup and WeChat check happen twice on open.
        super.onResume();
        initData();
        if (clazz == null) {
            return;
        }
        // Rebuilding here is what makes a manager transfer recorded in onActivityResult switch the
        // screen to the non-manager layout, because onActivityResult runs before onResume.
        initWidegt();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CHANGE_CLASSNAME) {
                //名字修改标签
                String newName = data.getStringExtra("newName");
                className.setText(newName);
                clazz.setClassName(newName);

                Map<Long, Clazz> clazzMap = new HashMap<>();
                List<Long> updateIds = new ArrayList<>();
                clazzMap.put(clazz.getClassId(), clazz);
                updateIds.add(clazz.getClassId());
                // Persists the renamed class locally; the server update happens inside the rename
                // screen.
                clazzDao.updateBatchById(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), updateIds, clazzMap);
            } else if (requestCode == REQUEST_GIVE_CLASS) {
                //转让班主任标签
                long toPid = data.getLongExtra("toPid", 0);
                long toUid = data.getLongExtra("toUid", 0);

                //删除班级申请消息列表，并更新会话列表
                List<String> applyIds = data.getStringArrayListExtra("applyIds");
                LogUtils.debug(TAG, "applyIds：" + JSONArray.toJSONString(applyIds));
                // Application messages are cleaned up only when the transfer screen returned some
                // ids.
                if (!Validators.isEmpty(applyIds)) {
                    msgDao.deleteClazzUnAuditMsg(String.valueOf(getLoginedUser().getLdUserId()), getLoginedUser().getUserType().getValue(), applyIds);
                    String content = "暂无消息";
                    long time = 0;
                    // The remaining audit messages are reloaded; the first one supplies the
                    // session preview, and "暂无消息" with time 0 are kept when none remain.
                    List<ContentMsg> unAuditMsgList = msgDao.getClazzAuditMsgList(String.valueOf(getLoginedUser().getLdUserId()), getLoginedUser().getUserType().getValue(), 0);
                    if (!Validators.isEmpty(unAuditMsgList)) {
                        ContentMsg msg = unAuditMsgList.get(0);
                        if (msg != null) {
                            JSONObject object = JSON.parseObject(msg.getExtJson());
                            if (object != null) {
                                // The preview is the sender name followed by the "title" field
                                // from the message's ext JSON.
                                content = msg.getSendName() + JsonEntityUtils.getNotNullString(object, "title");
                                time = msg.getSendTime();
                            }
                        }
                    }
                    ContentValues values = new ContentValues();
                    // The unread count becomes the number of remaining messages, for example 3
                    // left gives unread_num 3, or 0 when the list is empty.
                    values.put("unread_num", Validators.isEmpty(unAuditMsgList) ? 0 : unAuditMsgList.size());
                    values.put("content", content);
                    // With no remaining message, time 0 is formatted as the epoch date.
                    values.put("modify_time", DateUtils.date2String(new Date(time)));
                    sessionDao.updateSession(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), NewMsgTypeEnum.CLAZZ_REQUEST.getValue(),
                            SessionEnum.CLAZZ_REQUEST_ID.getValue(), values);
                    // Broadcasts NOTIFICATION_BROADCAST with new_msg set to 0, so listeners can
                    // refresh after the session row changes.
                    Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
                    intent.putExtra("new_msg", 0);
                    sendBroadcast(intent);
                }

                // The local row now records the new manager's pid and id, so the manager check in
                // initWidegt fails for this user from the next resume on.
                clazz.setManagerPid(toPid);
                clazz.setManagerId(toUid);
                Map<Long, Clazz> clazzMap = new HashMap<>();
                List<Long> updateIds = new ArrayList<>();
                clazzMap.put(clazz.getClassId(), clazz);
                updateIds.add(clazz.getClassId());
                clazzDao.updateBatchById(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), updateIds, clazzMap);
            } else if (1 == requestCode) {//从相册中选择
                // The picked album image is cropped into the big icon path, and the crop result
                // comes back under REQUEST_CUT_IMAGE_4_ALBUM.
                ImageContextUtils.getCutImage(ClassServiceActivity.this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM, ImageUtils.getClassIconPathBig(clazz.getClassId()));
                dialog.dismiss();
            } else if (2 == requestCode) {//拍照剪裁图片
                //获取返回URI
                Uri captureResultUri = result.getValue();
                ImageContextUtils.getCutImage(ClassServiceActivity.this, captureResultUri, REQUEST_CUT_IMAGE_4_CAMERA, ImageUtils.getClassIconPathBig(clazz.getClassId()));
            } else if (requestCode == REQUEST_CUT_IMAGE_4_ALBUM || requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                Bitmap bitmap = null;
                try {
                    // Both crop paths end here, reading the cropped file back from the big icon
                    // path.
                    bitmap = BitmapFactory.decodeFile(ImageUtils.getClassIconPathBig(clazz.getClassId()));
                    if (bitmap != null) {
                        Map<String, String> filePathMap = new HashMap<>();
                        filePathMap.put("s", ImageUtils.getClassIconPathSmall(clazz.getClassId()));
                        filePathMap.put("l", ImageUtils.getClassIconPathBig(clazz.getClassId()));

                        // Writes a 160x160 small file and rewrites the big path at 640x640; the
                        // second write overwrites the file that was just decoded.
                        BitmapUtils.saveBitmap2FileName(bitmap, filePathMap.get("s"), 160, 160);
                        BitmapUtils.saveBitmap2FileName(bitmap, filePathMap.get("l"), 640, 640);
                    }
                } catch (Exception e) {
                    LogUtils.error("error.out", e);
                }

                // Uploading starts only when decoding succeeded; a failed decode leaves the icon
                // unchanged with no message.
                if (bitmap != null) {
                    ProgressDialogUtils.show("正在更换头像", progressDialog);
                    // The remote folder joins a DateUtils index name with a fresh UUID, so each
                    // change gets its own folder.
                    String saveFilePath = "/upload/photo/" + DateUtils.getIndexName() + UUIDUtils.createId();
                    upyUpload(ImageUtils.getClassIconPathBig(clazz.getClassId()), saveFilePath, true);
                }
                //删除缓存的图片文档
                if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {//删除从相机中获取的图片，避免占用存储空间
                    Uri captureResultUri = result.getValue();
                    File file = new File(captureResultUri.getPath());
                    file.delete();
                }
            }
        }
    }



    private void requestWxConfig() {
        // Fetches WeChat config from the server; the success path builds wxapi and caches the
        // values, while failure only logs and shows a toast.
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, false, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                JSONObject jsonObject = (JSONObject) results.getObject();
                LogUtils.debug(TAG, "requestWxConfig");
                String appId = null;
                String appSecret = null;
                // Each configList entry has a code and a value; if a code appears more than once,
                // the later entry wins.
                JSONArray jsonArray = jsonObject.getJSONArray("configList");
                if (!Validators.isEmpty(jsonArray) && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object != null) {
                            String code = JsonEntityUtils.getNotNullString(object, "code");
                            if (code.equals("appId")) {//公众号唯一标识
                                appId = JsonEntityUtils.getNotNullString(object, "value");
                            } else if (code.equals("appSecret")) {//公众号的appsecret
                                appSecret = JsonEntityUtils.getNotNullString(object, "value");
                            }
                        }
                    }
                }
                // wxapi is created only when both values are present; the values are then cached
                // in preferences, so checkAndRegistWxapi skips this request next time.
                if (!Validators.isEmpty(appId) && !Validators.isEmpty(appSecret)) {
                    wxapi = WXAPIFactory.createWXAPI(ClassServiceActivity.this, appId);
                    wxapi.registerApp(appId);
                    getPreferenceModel().saveSystemProperties("wx_login_app_id", appId, Types.STRING);
                    getPreferenceModel().saveSystemProperties("wx_login_secret_id", appSecret, Types.STRING);
                    // Refreshes the install flag that shareAdd checks.
                    isWxInstall = wxapi.isWXAppInstalled();

                }
            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                LogUtils.debug(TAG, "请求微信重要参数失败");
                ToastUtils.displayTextShort(ClassServiceActivity.this, "请求微信参数失败");
            }
        });

        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                return jSONObject;
            }
        });
        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/login/getWeiXinConfig.htm";
        Params param1 = new Params(httpUrl);
        // Runs with the URL only; no body Params is passed.
        baseHttpTask.execute(param1);
    }

    private void checkAndRegistWxapi() {
        // Both values default to the empty string, which Validators treats as missing and which
        // triggers the server request.
        appId = (String) getPreferenceModel().getSystemProperties("wx_login_app_id", "", Types.STRING);
        secretId = (String) getPreferenceModel().getSystemProperties("wx_login_secret_id", "", Types.STRING);
        LogUtils.debug(TAG, "appId:" + appId);
        if (Validators.isEmpty(appId) || Validators.isEmpty(secretId)) {
            requestWxConfig();
        } else {
            // The third createWXAPI argument, true, is the SDK's signature-check flag; the secret
            // is only tested for presence and is not passed to the SDK here.
            wxapi = WXAPIFactory.createWXAPI(this, appId, true);
            wxapi.registerApp(appId);
            isWxInstall = wxapi.isWXAppInstalled();
        }
    }
}
