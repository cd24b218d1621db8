/*
 * Shows one class-circle notice: who posted it, its text, pictures, voice clip and time, plus
 * sign-off controls. The old entry hands over a whole ClazzShare in the intent, so the page is
 * filled at once. The new entry passes only the class and notice ids, so the page is filled only
 * after the getNotice request returns a NoticeDetailInfo, which is copied into a fresh ClazzShare.
 * The same reply gives the signed and unsigned counts and names, which are shown only when the
 * logged-in teacher posted the notice. Sign-in, remind and delete requests then act on the
 * clazzShare and clazz fields set up here.
 */
package com.velvotro.landing.activity.classcircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.ActivityHelper;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.classcircleadapter.GridImageAdapter;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.ClazzShareDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.NoticeDetailInfo;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.model.MediaPlayerModel;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.alterdialog.AlterDialogUtils2;
import com.velvotro.landing.view.MyGridView;
import com.velvotro.landing.view.imageview.ClassCircleImageView;
import com.velvotro.landing.view.textview.CollapsibleTextView;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.display.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级圈通知的详情界面<br>
 * 旧入口传入通知的实体ClazzShare<br>
 * 新入口只传入班级的id以及这条通知的id<br>
 * 根据boolean变量isFromNewMsg判断<br>
 */
public class CircleNoticeDetailActivity extends BaseActivity
{

    /**
     * 从新消息进入的标记
     */
    public static final String IS_FROM_NEW_MSG = "is_from_new_msg";

    /**
     * 班级id
     */
    public static final String GROUP_ID = "group_id";

    /**
     * 通知id
     */
    public static final String SHARE_ID = "share_id";

    /**
     * 从老消息入口进入
     */
    public static final String CLAZZ_SHARE = "clazzShare";

    /**
     * tag
     */
    private static final String TAG = CircleNoticeDetailActivity.class.getSimpleName();

    /**
     * Used only to look up the Clazz for a class id, under the logged-in user on the new path and
     * under the notice's owner on the old path.
     */
    private ClazzDao clazzDao = DBManager.getClazzDao();

    /**
     * Used once, after a successful sign-in, to record locally that this notice is signed.
     */
    private ClazzShareDao clazzShareDao = DBManager.getClazzShareDao();

    /**
     * 语音播放
     */
    private MediaPlayerModel mediaPlayerModel;

    /**
     * Class id from the GROUP_ID extra, 0 when absent; sent as cId in the detail, sign-in and
     * remind requests on both paths, and in delete on the new path.
     */
    private long classId;

    /**
     * Notice id from SHARE_ID, read only on the new-message path; the old path takes its id from
     * clazzShare.getShareId(), so this field stays 0 there.
     */
    private long shareId;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.rightBtnArea1)
    private LinearLayout addressBook;

    @InjectView(R.id.rightBtnArea2)
    private LinearLayout setting;

    @InjectView(R.id.rightBtn2)
    private ImageView settingImg;

    @InjectView(R.id.user_icon)
    private ImageView userIcon;

    @InjectView(R.id.user_name)
    private TextView userName;

    @InjectView(R.id.user_identity)
    private TextView userIdentity;

    @InjectView(R.id.content_text)
    private CollapsibleTextView contentText;

    @InjectView(R.id.imageGridView)
    private MyGridView imageGridView;

    @InjectView(R.id.singleImage)
    private ClassCircleImageView singleImage;

    @InjectView(R.id.voiceShowLayout)
    private LinearLayout voiceLayout;

    @InjectView(R.id.voiceShowImage)
    private ImageButton voiceBtn;

    @InjectView(R.id.voiceShowText)
    private TextView voiceLength;

    @InjectView(R.id.time)
    private TextView time;

    @InjectView(R.id.deleteText)
    private TextView deleteText;

    @InjectView(R.id.sign_area)
    private LinearLayout signArea;
    // 已/未签收标签
    @InjectView(R.id.signTab)
    private TextView signTab;

    @InjectView(R.id.unSignTab)
    private TextView unSignTab;
    // 已/未签收人员姓名
    @InjectView(R.id.sign_person)
    private TextView signOrUnSignPerson;

    @InjectView(R.id.remind_area)
    private LinearLayout remindArea;

    @InjectView(R.id.btn_remind)
    private TextView btnRemind;

    // 是否来自新消息
    private boolean isFromNewMsg;

    /**
     * Set first in initView because getIntentExtra needs it to find the class on the new-message
     * path.
     */
    private LoginedUser loginedUser;

    /**
     * Class the notice belongs to; its PId is sent as pId, and its PId and ManagerPid decide
     * whether a teacher may delete. It may be null, which initWidget checks before the delete
     * logic.
     */
    private Clazz clazz;

    /**
     * Store scoped by user id and user type that remembers, per notice, which collapse state the
     * text was last left in.
     */
    private NoticeDB noticeDB;

    // 通知数据，用于填充界面上的各个控件
    private ClazzShare clazzShare;

    /**
     * Names of members who signed, taken from the reply only when the logged-in teacher posted the
     * notice; shown when tab 0 is selected.
     */
    private String signNames;

    /**
     * Names of members who have not signed; an empty string makes setSelector show the remind
     * button greyed and disabled.
     */
    private String unSignNames;

    /**
     * Count string from the reply, put into the tab titles, e.g. a value of "3" gives the title
     * 已签收(3).
     */
    private String signNumber;

    private String unSignNumber;

    private boolean getNoticeDetail = false;

    /**
     * Holds the two tabs in index order, signed at 0 and unsigned at 1; setSelector depends on
     * this order through i % 2. initTab adds both each time it runs.
     */
    ArrayList<TextView> textViewList = new ArrayList<TextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before initView, which reads and changes the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_notice_detail);

        initView();
    }

    /**
     * Loads the sign state and, on the new-message path, the notice body. The request is
     * asynchronous, so its callbacks run after initView returns; on the old path initWidget has
     * already run by then, while on the new path the success callback calls initWidget itself.
     */
    private void getNoticeDetail()
    {
        BaseHttpTask noticeTask = new BaseHttpTask(this, false);

        noticeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result)
            {
                LogUtils.debug(TAG, "noticeTask.setAsyncTaskSuccessCallback");

                // The data callback below has already turned the JSON into this map through
                // JsonEntityUtils.getNoticeDetail; the keys read here are isSign, signNumber,
                // unSignNumber, noticeDetailInfo, signNames and unSignNames.
                Map<String, Object> signInfo = (Map<String, Object>) result.getObject();

                // 获取签收状态以及已/未签收人数
                int isSign = (Integer) signInfo.get("isSign");
                signNumber = (String) signInfo.get("signNumber");
                unSignNumber = (String) signInfo.get("unSignNumber");
                // Only the new-message path builds the page and the reader's sign-in button here;
                // on the old path clazzShare already holds the content.
                if (isFromNewMsg)
                {
                    // 新消息入口
                    NoticeDetailInfo noticeDetailInfo = (NoticeDetailInfo) signInfo.get("noticeDetailInfo");

                    // 是否签收
                    if (isSign == 0)
                    {
                        // isSign 0 makes the area a live 确认签收 button wired to signIn through
                        // remindClick(false, ...); any other value shows a disabled grey 已签收
                        // label.
                        remindArea.setEnabled(true);
                        remindArea.setVisibility(View.VISIBLE);
                        btnRemind.setText("确认签收");
                        remindClick(false, classId, shareId);
                    }
                    else
                    {
                        remindArea.setEnabled(false);
                        remindArea.setVisibility(View.VISIBLE);
                        btnRemind.setText("已签收");
                        btnRemind.setBackgroundResource(R.drawable.shape_gray_big_btn);
                    }

                    // When the reply carries no detail, clazzShare stays null on this path and
                    // initWidget is not called.
                    if (noticeDetailInfo != null)
                    {
                        // Building one ClazzShare from the reply lets initWidget, deleteNotice and
                        // the sign-in DAO treat both entry paths alike; shareType is fixed to 2,
                        // and the owner id and user type come from the logged-in user, not from
                        // the reply.
                        clazzShare = new ClazzShare();
                        clazzShare.setIsSign(isSign);
                        clazzShare.setContent(noticeDetailInfo.getContent());
                        clazzShare.setCreationTime(noticeDetailInfo.getCtime());
                        clazzShare.setFromId(noticeDetailInfo.getFromId());
                        clazzShare.setFromName(noticeDetailInfo.getFromName());
                        clazzShare.setFromIcon(noticeDetailInfo.getIcon());
                        clazzShare.setPicSize(noticeDetailInfo.getPicSize());
                        clazzShare.setPicture(noticeDetailInfo.getPictures());
                        clazzShare.setId(noticeDetailInfo.getRid());
                        clazzShare.setFromRole(noticeDetailInfo.getSubject());
                        clazzShare.setVoiceSecond(noticeDetailInfo.getVoiceSencond());
                        clazzShare.setVoice(noticeDetailInfo.getVoices());
                        clazzShare.setpId(clazz.getPId());
                        // The ids came in the intent, not in the reply; the feed and the local rows match on them.
                        clazzShare.setShareId(shareId);
                        clazzShare.setClassId(classId);
                        clazzShare.setShareType(2);
                        clazzShare.setOwnerId(getLoginedUser().getLdUserId());
                        clazzShare.setUserType(getLoginedUser().getUserType().getValue());

                        initWidget();
                    }
                }

                // On the new path this runs after initWidget, so initTab has filled textViewList
                // before setSelector(1) below. Because remindClick replaces the area's listener,
                // setSelector(1) may swap the sign-in handler set above for the remind handler.
                if (isTeacherSelf(loginedUser, clazzShare))
                {
                    // 已/未签收人员姓名
                    signNames = (String) signInfo.get("signNames");
                    unSignNames = (String) signInfo.get("unSignNames");

                    // 显示已/未签收人数
                    signTab.setText("已签收(" + signNumber + ")");
                    unSignTab.setText("未签收(" + unSignNumber + ")");
                    // 默认选中“未签收”
                    setSelector(1);
                }
            }
        });

        noticeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
                // A failed load closes the page on either path after showing the server message.
                LogUtils.debug(TAG, "NoticeDetail_Fail:" + result.getMessage());
                ToastUtils.displayTextShort(CircleNoticeDetailActivity.this, result.getMessage());
                finish();
            }
        });

        noticeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException
            {
                LogUtils.debug(TAG, "noticeTask.setAsyncTaskDataCallback");
                // Converts the raw JSON into the map read by the success callback; its result
                // becomes result.getObject().
                return JsonEntityUtils.getNoticeDetail(jsonObject);
            }
        });

        // The base URL comes from the logged-in user's website config, and each request in this
        // class appends its own path to it.
        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/message/getNotice.htm";

        // The first Params carries the URL and the second the form fields. On the old path mId and
        // pId are read from clazzShare, so the CLAZZ_SHARE extra must already be loaded; needInfo
        // 1 asks for the notice body only on the new path.
        Params param1 = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        // 班级id
        paramsMap.put("cId", classId);
        // 通知id：新消息=shareId，老消息=clazzShare.getShareId()
        paramsMap.put("mId", isFromNewMsg ? shareId : clazzShare.getShareId());
        // 是否需要获取详细信息：新消息=1，老消息=0
        paramsMap.put("needInfo", isFromNewMsg ? 1 : 0);
        // 用户id：新消息=clazz.getPId()，老消息=clazzShare.getpId()
        paramsMap.put("pId", isFromNewMsg ? clazz.getPId() : clazzShare.getpId());
        // 用户类型
        paramsMap.put("pType", "" + loginedUser.getUserType().getValue());
        Params param2 = new Params(paramsMap);

        // Every request in this class passes the URL Params first and the field map second.
        noticeTask.execute(param1, param2);
    }

    private void initView()
    {
        // Order matters: the user is loaded before the intent is read, and the intent before the
        // request, which reads classId, shareId, clazz and clazzShare. Only the old path can fill
        // the page now; the new path waits for the reply.
        loginedUser = getLoginedUser();
        noticeDB = new NoticeDB(this,
                String.valueOf(loginedUser.getLdUserId()), loginedUser.getUserType().getValue());
        mediaPlayerModel = new MediaPlayerModel(this);

        getIntentExtra();
        getNoticeDetail();

        initHead();

        if (!isFromNewMsg)
        {
            initWidget();
        }
    }

    /**
     * 根据不同入口获取不同的数据
     */
    private void getIntentExtra()
    {
        // Both ids default to 0 when their extras are missing, and the flag defaults to false,
        // which selects the old path.
        isFromNewMsg = getIntent().getBooleanExtra(IS_FROM_NEW_MSG, false);
        classId = getIntent().getLongExtra(GROUP_ID, 0);

        if (isFromNewMsg)
        {
            shareId = getIntent().getLongExtra(SHARE_ID, 0);
            // 根据classId和用户信息，获取该班级信息
            clazz = clazzDao.getClazzByIds(loginedUser.getLdUserId(),
                    loginedUser.getUserType().getValue(), classId);
        }
        else
        {
            // On the old path the notice comes whole from the intent, and the class is looked up
            // under the notice's owner id and user type rather than the logged-in user's.
            clazzShare = (ClazzShare) getIntent().getSerializableExtra(CLAZZ_SHARE);
            // 根据通知所属用户和班级id，获取班级实体
            clazz = clazzDao.getClazzByIds(clazzShare.getOwnerId(), clazzShare.getUserType(), clazzShare.getClassId());
        }
    }

    /**
     * Sets up the fixed header; the back button closes the page, with repeated taps filtered by
     * NoDoubleClickListener.
     */
    private void initHead()
    {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                finish();
            }
        });
        title.setText("通知详情");
        settingImg.setBackgroundResource(R.drawable.icon_head_set);
        setting.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v)
            {
            }
        });
    }

    /**
     * Fills every content view from clazzShare and clazz, once per path: from initView on the old
     * path, from the detail callback on the new path. Each block shows or hides its view, so a
     * blank field leaves no empty gap.
     */
    private void initWidget()
    {
        // 如果没有头像显示默认的头像
        if (Validators.isEmpty(clazzShare.getFromIcon()))
        {
            // An empty icon falls back to the bundled default; otherwise GlideUtil loads the URL
            // with rounded corners.
            userIcon.setImageResource(R.drawable.img_list_user_70_default);
        }
        else
        {
            GlideUtil.getInstance().loadCornerImage(this, userIcon,
                    clazzShare.getFromIcon(), true, 4);
        }

        if (!Validators.isEmpty(clazzShare.getFromName()))
        {
            userName.setText(clazzShare.getFromName());
        }
        else
        {
            userName.setVisibility(View.GONE);
        }

        // 设置人的角色
        if (!Validators.isEmpty(clazzShare.getFromRole()))
        {
            // A role of exactly 班主任 gets a blue badge with the role as is; any other role gets a
            // grey badge with 老师 appended, e.g. 数学 becomes 数学老师.
            if ("班主任".equals(clazzShare.getFromRole()))
            {
                userIdentity.setBackgroundResource(R.drawable.bg_user_identity_blue);
                userIdentity.setTextColor(Color.parseColor("#20ABFE"));
                userIdentity.setText(clazzShare.getFromRole());
            }
            else
            {
                userIdentity.setBackgroundResource(R.drawable.bg_user_identity_gray);
                userIdentity.setTextColor(Color.parseColor("#999999"));
                userIdentity.setText(clazzShare.getFromRole() + "老师");
            }
        }
        else
        {
            userIdentity.setVisibility(View.GONE);
        }

        // 通知内容
        String words = clazzShare.getContent();
        if (Validators.isEmpty(words))
        {
            contentText.setVisibility(View.GONE);
        }
        else
        {
            contentText.getmText().setLineSpacing(DisplayUtils.getPxByDp(this, 3), 1.0f);
            // The state is remembered per notice under noticeDetail_ plus the share id and
            // defaults to true, so a notice never toggled opens in state 2; a stored false gives
            // state 1.
            boolean isShowAll = noticeDB.getBooleanValue("noticeDetail_" + clazzShare.getShareId(), true);
            if (isShowAll)
            {
                contentText.setmState(2);
            }
            else
            {
                contentText.setmState(1);
            }

            contentText.setChangeStateCallBack(new CollapsibleTextView.changeState()
            {
                @Override
                public void changeFlag(View v)
                {
                    // Writes the state back after each toggle so the next visit reopens the same
                    // way; any state other than 1 or 2 writes nothing.
                    if (contentText.getmState() == 1)
                    {
                        noticeDB.setBooleanValue("noticeDetail_" + clazzShare.getShareId(), false);
                    }
                    else if (contentText.getmState() == 2)
                    {
                        noticeDB.setBooleanValue("noticeDetail_" + clazzShare.getShareId(), true);
                    }
                }
            });
            contentText.setText(words);
        }

        singleImage.setImageMode(1, clazzShare.getPicSize());
        // The picture field is a JSON array string of paths; an empty or missing array hides both
        // image views in the else branch below.
        JSONArray pictures = JSONArray.parseArray(clazzShare.getPicture());
        if (!Validators.isEmpty(pictures))
        {
            List<String> imagePath = com.alibaba.fastjson.JSONObject.parseArray(pictures.toJSONString(), String.class);
            // Exactly one picture uses the large single view; two or more use the grid.
            if (imagePath.size() == 1)
            {
                singleImage.setVisibility(View.VISIBLE);
                imageGridView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) singleImage.getLayoutParams();
                // Glide and the image viewer get the path returned by ImageUtils for type "l", not
                // the raw entry.
                final String imagePathMiddle = ImageUtils.getImageForType(imagePath.get(0), "l");
                // 本地图片
                if (imagePath.get(0).indexOf("http") == -1)
                {
                    // A path that does not contain "http" is treated as local; both branches load
                    // the image the same way and differ only in the mode passed to the viewer, 3
                    // for local and 2 for remote.
                    GlideUtil.getInstance().loadImage(CircleNoticeDetailActivity.this, singleImage,
                            imagePathMiddle);
                    singleImage.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            ActivityHelper.gotoViewImageActivity(CircleNoticeDetailActivity.this,
                                    3, 0, imagePathMiddle);
                        }
                    });
                }
                // 网络图片
                else
                {
                    GlideUtil.getInstance().loadImage(CircleNoticeDetailActivity.this, singleImage,
                            imagePathMiddle);
                    singleImage.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            ActivityHelper.gotoViewImageActivity(CircleNoticeDetailActivity.this,
                                    2, 0, imagePathMiddle);
                        }
                    });
                }
            }
            else
            {
                singleImage.setVisibility(View.GONE);
                imageGridView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) imageGridView.getLayoutParams();
                GridImageAdapter gridAdapter = new GridImageAdapter(this, clazzShare, imagePath);
                imageGridView.setAdapter(gridAdapter);

                // Grid size comes from the classCircleImages dimension, with 5 px extra per
                // column; e.g. with 100 px cells, 4 pictures give a 2-column grid of 210 by 210,
                // and any other count a 3-column grid of 315 by 315.
                int singleImagePx = (int) getResources().getDimension(R.dimen.classCircleImages);
                // 4张图片是2列排列，其余是3列排列
                if (imagePath.size() == 4)
                {
                    imageGridView.setNumColumns(2);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageGridView.getLayoutParams();
                    lp.width = (singleImagePx * 2) + 10;
                    lp.height = (singleImagePx * 2) + 10;
                    imageGridView.setLayoutParams(lp);
                }
                else
                {
                    imageGridView.setNumColumns(3);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageGridView.getLayoutParams();
                    lp.width = (singleImagePx * 3) + 15;
                    lp.height = (singleImagePx * 3) + 15;
                    imageGridView.setLayoutParams(lp);
                }
            }
        }
        else
        {
            singleImage.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
        }

        // The voice row needs both a voice URL and a nonzero length; a tap plays the URL through
        // the shared MediaPlayerModel, which is also handed voiceBtn.
        if (!Validators.isEmpty(clazzShare.getVoice()) && clazzShare.getVoiceSecond() != 0)
        {
            voiceLayout.setVisibility(View.VISIBLE);
            voiceLength.setText(getStringTimeSecond(clazzShare.getVoiceSecond(), 90, 0));
            voiceLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mediaPlayerModel.playVoiceByUrl(CircleNoticeDetailActivity.this, clazzShare.getVoice(), voiceBtn);
                }
            });
        }
        else
        {
            voiceLayout.setVisibility(View.GONE);
        }

        // 设置日期
        if (clazzShare.getCreationTime() != 0)
        {
            // A creation time of 0 is treated as unknown and shows empty text.
            time.setText(DateUtils.getClassDateString(clazzShare.getCreationTime()));
        }
        else
        {
            time.setText("");
        }

        // 删除。在之前传入的clazz可能为空
        if (clazz != null)
        {
            // 当发布者是本人或者为班级管理老师时，可以删除该条消息
            if (isTeacherSelf(loginedUser, clazzShare) || (clazz.getPId() == clazz.getManagerPid()
                    && loginedUser.getUserType().getValue() == UserType.TEACHER.getValue()))
            {
                // Delete is shown to the poster when that is the logged-in teacher, or to any
                // logged-in teacher whose PId in this class equals the class's manager PId; when
                // clazz is null the view keeps its layout default.
                deleteText.setVisibility(View.VISIBLE);
                deleteText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Deletion waits for the confirm dialog, which closes as soon as
                        // deleteNotice has started, before the request returns.
                        AlterDialogUtils2.show(CircleNoticeDetailActivity.this, new AlterDialogUtils2.OkOnclickListner()
                        {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                deleteNotice(clazzShare);
                                dialog.dismiss();
                            }
                        }, new AlterDialogUtils2.CancelOnclickListner()
                        {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }, "确定删除吗？", "确定", "取消");
                    }
                });
            }
            else
            {
                deleteText.setVisibility(View.GONE);
            }
        }

        // 发布者是当前登录的老师本人时，显示签收控件
        if (isTeacherSelf(loginedUser, clazzShare))
        {
            // Only the poster gets the sign area; initTab wires its two tabs to setSelector.
            signArea.setVisibility(View.VISIBLE);
            initTab();
        }
        else
        {
            signArea.setVisibility(View.GONE);
        }
    }

    // 初始化已/未签收tab控件
    private void initTab()
    {
        // Each listener keeps its own index through the final local id, so tab 0 selects the
        // signed list and tab 1 the unsigned list.
        textViewList.add(signTab);
        textViewList.add(unSignTab);
        for (int i = 0; i < textViewList.size(); i++)
        {
            final int id = i;
            textViewList.get(i).setOnClickListener(new NoDoubleClickListener()
            {
                public void onNoDoubleClick(View v)
                {
                    setSelector(id);
                }
            });
        }
    }

    // 标签选中状态切换，id为索引
    private void setSelector(int id)
    {
        // Highlights the tab at index id and resets the others. Index 0 lists signed names and
        // hides the remind area; index 1 lists unsigned names and, for the poster, shows the
        // remind button. The empty-list check skips all of this when initTab has not run.
        if (textViewList.size() != 0)
        {
            for (int i = 0; i < textViewList.size(); i++)
            {
                if (id == i)
                {
                    textViewList.get(i).setBackgroundResource(R.drawable.img_not_det_sel);
                    textViewList.get(i).setTextColor(getResources().getColor(R.color.color_head));
                    textViewList.get(i).setPadding(0, 0, 0, 0);
                    if (i % 2 == 0)
                    {
                        remindArea.setVisibility(View.GONE);
                        // 已签收人员列表
                        signOrUnSignPerson.setText(signNames);
                    }
                    else
                    {
                        // 未签收人员列表
                        signOrUnSignPerson.setText(unSignNames);
                        // An empty string of unsigned names shows the button greyed and disabled;
                        // any other value enables it and wires it to remindTask.
                        if (isTeacherSelf(loginedUser, clazzShare))
                        {
                            // 若未签收人员为空，则置灰并禁用提醒按钮
                            if ("".equals(unSignNames))
                            {
                                remindArea.setEnabled(false);
                                remindArea.setVisibility(View.VISIBLE);
                                btnRemind.setText("一键提醒");
                                btnRemind.setBackgroundResource(R.drawable.shape_gray_big_btn);
                            }
                            else
                            {
                                remindArea.setEnabled(true);
                                remindArea.setVisibility(View.VISIBLE);
                                btnRemind.setText("一键提醒");
                                btnRemind.setBackgroundResource(R.drawable.btn_big_blue);
                                remindClick(true, classId, clazzShare.getShareId());
                            }
                        }
                    }
                }
                else
                {
                    textViewList.get(i).setBackgroundResource(R.color.color_transparent);
                    textViewList.get(i).setTextColor(getResources().getColor(R.color.color_333333));
                }
            }
        }
    }

    // 注册事件形式，区分未签收的提醒事件和签收事件
    private void remindClick(final boolean isRemind, final long classId, final long shareId)
    {
        // Replaces any earlier listener on remindArea, so the most recent call decides whether a
        // tap sends reminders or signs the reader in.
        remindArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 如果是“未签收”，点击事件：一键提醒
                if (isRemind)
                {
                    remindTask();
                }
                // 否则，点击事件：签收
                else
                {
                    signIn(clazzShare);
                }
            }
        });
    }

    // “签收”事件的网络请求
    private void signIn(final ClazzShare clazzShare)
    {
        // Signs the reader in for this notice. On success the local row is updated through
        // changeSignIn and the button becomes a disabled grey 已签收; on failure the area is enabled
        // again and the server message shown. pId and pType are read from clazz here.
        BaseHttpTask task = new BaseHttpTask(this, true);

        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results result)
            {
                clazzShareDao.changeSignIn(clazzShare);
                remindArea.setEnabled(false);
                btnRemind.setVisibility(View.VISIBLE);
                btnRemind.setText("已签收");
                btnRemind.setBackgroundResource(R.drawable.shape_gray_big_btn);
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
                remindArea.setEnabled(true);
                ToastUtils.displayTextShort(CircleNoticeDetailActivity.this, result.getMessage());
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException
            {
                // The raw JSON is passed on unchanged; only whether the request succeeded is used.
                return jsonObject;
            }
        });

        String httpUrl = loginedUser.getWebsiteConfig().getMpUrl() + "/message/signNotice.htm";

        Params params1 = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();

        paramsMap.put("cId", classId);
        paramsMap.put("mId", shareId);
        paramsMap.put("pId", clazz.getPId());
        paramsMap.put("pType", clazz.getUserType());

        Params params2 = new Params(paramsMap);

        task.execute(params1, params2);
    }

    // “提醒”事件的网络请求
    private void remindTask()
    {
        // Asks the server to remind members who have not signed; only the class id and the
        // notice's share id are sent, and the outcome is shown only as a toast.
        BaseHttpTask remindTask = new BaseHttpTask(this, true);

        remindTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results result)
            {
                ToastUtils.displayTextShort(CircleNoticeDetailActivity.this, "未读成员已接收到提醒！");
            }
        });

        remindTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
                ToastUtils.displayTextShort(CircleNoticeDetailActivity.this, result.getMessage());
            }
        });

        remindTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException
            {
                return jsonObject;
            }
        });

        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/message/remindNotice.htm";

        Params param1 = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();

        paramsMap.put("cId", classId);
        paramsMap.put("mId", clazzShare.getShareId());

        Params param2 = new Params(paramsMap);

        remindTask.execute(param1, param2);
    }

    // 删除通知的网络请求
    private void deleteNotice(final ClazzShare clazzShare)
    {
        // Deletes the notice on the server; success broadcasts the deletion and closes the page,
        // failure shows the message and keeps the page open. pId comes from clazzShare on both
        // paths; on the new path it was copied from clazz when the ClazzShare was built.
        BaseHttpTask deleteTask = new BaseHttpTask(this, false);

        deleteTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results result)
            {
                sendDeleteBroadCast(clazzShare);
                finish();
            }
        });

        deleteTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
                ToastUtils.displayTextShort(CircleNoticeDetailActivity.this, result.getMessage());
            }
        });

        String httpUrl = loginedUser.getWebsiteConfig().getMpUrl() + "/message/deleteNotice.htm";
        Params param1 = new Params(httpUrl);

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        // 新消息用传入的班级id，老消息用通知中的班级id
        paramsMap.put("cId", isFromNewMsg ? classId : clazzShare.getClassId());
        // 消息id
        paramsMap.put("mId", isFromNewMsg ? shareId : clazzShare.getShareId());
        paramsMap.put("pId", clazzShare.getpId());

        Params param2 = new Params(paramsMap);

        deleteTask.execute(param1, param2);
    }

    // 发送广播
    private void sendDeleteBroadCast(ClazzShare clazzShare)
    {
        // Any receiver registered for Constants.CLAZZ_SHARE_DELETE gets the deleted ClazzShare
        // under the CLAZZ_SHARE key, the same key the old entry uses to pass a notice in.
        Intent deleteIntent = new Intent(Constants.CLAZZ_SHARE_DELETE);
        deleteIntent.putExtra(CLAZZ_SHARE, clazzShare);
        sendBroadcast(deleteIntent);
    }

    /**
     * 判断通知的发布者是否为当前登录的老师本人
     *
     * @param loginedUser
     * @param clazzShare
     * @return
     */
    public boolean isTeacherSelf(LoginedUser loginedUser, ClazzShare clazzShare)
    {
        // True only when the notice's sender id equals the logged-in user id and that user is a
        // teacher; a user of any other type never matches, even with the same id.
        return loginedUser.getLdUserId() == clazzShare.getFromId()
                && UserType.TEACHER.getValue() == loginedUser.getUserType().getValue();
    }
}
