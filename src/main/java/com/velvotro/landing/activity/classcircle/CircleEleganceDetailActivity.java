/*
 * Shows one class-circle post with its praisers and comments, and lets the user praise it, comment
 * on it, reply to a comment, copy text, and delete the post or a comment. initView reads the
 * intent and the class member tables, then asks the server for the post detail. The detail reply
 * fills the comment list and praiser names. In the new-message path that reply also builds the
 * ClazzShare and only then calls initWidget, which the normal path calls directly. The fields pid,
 * receiveId, toPid, toPType and replyCommentId hold the target of the next comment: each handler
 * that opens the input box sets them, sendComment reads them, and the touch, success and onStop
 * paths reset them. Each praise toggle and each added or removed comment is written to the local
 * share table and broadcast with the updated ClazzShare.
 */
package com.velvotro.landing.activity.classcircle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.ActivityHelper;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.MBaseAdapter;
import com.velvotro.landing.adapter.classcircleadapter.GridImageAdapter;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.ClazzShareDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.entity.Comment;
import com.velvotro.landing.entity.EleganceDetail;
import com.velvotro.landing.entity.EleganceDetailInfo;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Praise;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.inputbox.InputBoxModel;
import com.velvotro.landing.inputbox.InputFaceRelativeLayout;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.resource.TextResource;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.alterdialog.AlterDialogUtils2;
import com.velvotro.landing.view.EmotionEditText;
import com.velvotro.landing.view.MyGridView;
import com.velvotro.landing.view.MyListView;
import com.velvotro.landing.view.imageview.ClassCircleImageView;
import com.velvotro.landing.view.textview.CollapsibleTextView;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级圈，风采详情页
 */
public class CircleEleganceDetailActivity extends BaseActivity {
    private static final String TAG = CircleEleganceDetailActivity.class.getSimpleName();
    /**
     * Pixel values set in initWidget from dp: px110 is the width of both copy/delete popups, px20
     * is their horizontal offset, and dp15 holds the pixel value of 15 dp, which is passed to the
     * comment text formatter. All three are 0 until initWidget runs.
     */
    int px110;
    int dp15;
    int px20;
    @InjectView(R.id.user_icon)
    private ImageView userIcon;//用户头像
    @InjectView(R.id.user_name)
    private TextView userName;//用户名字
    @InjectView(R.id.user_identity)
    private TextView userIdentity;//用户身份
    /**
     * This is the comment input, not the post body. sendComment reads its text, and every reset
     * path clears it.
     */
    @InjectView(R.id.content)
    private EmotionEditText content;//文字内容
    /**
     * Shows the post text. Whether it is collapsed or expanded is stored per share in noticeDB, so
     * the choice survives leaving and reopening the screen.
     */
    @InjectView(R.id.content_text)
    private CollapsibleTextView contentText;//文字内容
    @InjectView(R.id.singleImage)
    private ClassCircleImageView singleImage; //单张图片
    /**
     * Only one of singleImage and imageGridView is visible at a time, chosen by how many picture
     * paths the share holds.
     */
    @InjectView(R.id.imageGridView)
    private MyGridView imageGridView; // 多张图片
    /**
     * Shown only to a teacher who wrote the post or a teacher whose class pid is the class manager
     * pid; hidden for everyone else.
     */
    @InjectView(R.id.deleteText) // 删除
    private TextView deleteText;
    @InjectView(R.id.time)
    private TextView time; // 发布时间
    @InjectView(R.id.btn_praise)
    private TextView btnPraise; // 赞
    @InjectView(R.id.btn_comment)
    private TextView btnComment; // 评论
    @InjectView(R.id.praise_person)
    private TextView praisePerson;  // 赞的个数、人
    @InjectView(R.id.comment_list)
    private MyListView commentListView; // 评论列表
    //点赞区域
    @InjectView(R.id.praise_person_area)
    private RelativeLayout praiseArea;
    //内容区域
    @InjectView(R.id.comment_area)
    private RelativeLayout commentArea;
    /**
     * The bar that opens the comment box. Handlers hide it while the input box is open and show it
     * again when the box closes, but only when the share allows comments.
     */
    @InjectView(R.id.comment_layout)
    private LinearLayout commentLy;
    /**
     * The smile handler shows this toolbar together with the face panel and hides it when the
     * panel closes.
     */
    @InjectView(R.id.weixinTool)
    private View weixinTool; //用来显示微信工具栏
    @InjectView(R.id.weixinToolGridView)
    private GridView weixinToolGridView;
    /**
     * Touching the scroll view cancels any pending comment or reply and closes the input box.
     */
    @InjectView(R.id.scrollView)
    ScrollView scrollView;
    @InjectView(R.id.r3)
    private RelativeLayout r3;
    //输入框布局
    @InjectView(R.id.elegance_detail)
    RelativeLayout eleganceD;
    /**
     * Owned by inputBoxModel, which is built at the end of initWidget and calls sendComment
     * through its send listener.
     */
    @InjectView(R.id.inputBoxLayout)
    private InputFaceRelativeLayout inputBoxLayout;
    @InjectView(R.id.toTextBtn)
    private Button toTextBtn; // 转文本按钮
    @InjectView(R.id.smile)
    private ImageView smile; // 表情图标
    @InjectView(R.id.emoticonBtn)
    private Button emoticonBtn; // 表情按钮
    @InjectView(R.id.faceLayout)
    private RelativeLayout faceLayout; // 表情布局
    @InjectView(R.id.sendBtn)
    private Button sendBtn; // 发送按钮

    //标题栏
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    /**
     * Chooses where the post comes from: false means a serialized ClazzShare in the intent, true
     * means it is rebuilt from the detail reply.
     */
    private boolean isFromNewMsg;
    /**
     * Null until getIntentExtra sets it (normal path) or the detail reply builds it (new-message
     * path). initWidget and all its handlers dereference it, so none of them may run before it is
     * set.
     */
    private ClazzShare clazzShare;
    /**
     * The logged-in user's row for this class. Its getPId is used as the user's pid for comments,
     * praise-name lookups and the isMe check.
     */
    private Clazz clazz;
    /**
     * Set only by the detail success callback. praiseTask reads its praise list, so a praise can
     * only succeed after the detail has arrived.
     */
    private EleganceDetail eleganceDetail;
    private ClazzDao clazzDao = DBManager.getClazzDao();
    private ClazzShareDao clazzShareDao = DBManager.getClazzShareDao();
    private ClazzMemberDao clazzMemberDao = DBManager.getClazzMemberDao();
    /**
     * Teacher members keyed by pid, loaded once in getIntentExtra. Name lookups call getName on
     * the result without a null check, so every praiser, commenter and reply target of teacher
     * type must be in this map.
     */
    private Map<Long, ClazzMember> teacherMembers = new HashMap<Long, ClazzMember>();
    /**
     * Parent members keyed by pid, loaded once in getIntentExtra. Lookups here call getName with
     * no null check either, so every parent-type pid shown on the screen must be in this map.
     */
    private Map<Long, ClazzMember> parentMembers = new HashMap<Long, ClazzMember>();
    /**
     * Display names of praisers in praise-list order. praiseTask adds and removes the user's name
     * as an exact string, and List.remove drops only the first equal entry.
     */
    private List<String> pList = new ArrayList<String>();
    private InputBoxModel inputBoxModel;
    /**
     * The same list object is shared with CommentAdapter. Additions and removals change it in
     * place and then notify the adapter.
     */
    private List<Comment> comments;
    private CommentAdapter commentAdapter;
    /**
     * The comment count kept in step with btnComment, the share row in the database and
     * clazzShare.getCommentNum.
     */
    private int commentNumber = 0;

    /**
     * pid is the commenter (the user's class pid) and receiveId is the post id. sendComment only
     * fires when both are non-zero.
     */
    long pid;
    long receiveId;
    /**
     * Id of the comment being replied to. A value of 0 means a top-level comment, and the
     * parameter is then left out of the request.
     */
    long replyCommentId;
    /**
     * toPid and toPType are stored only on the locally built Comment, so the new row can render
     * "reply to" without a reload.
     */
    long toPid; // 评论回复人的pid
    int toPType; // 评论回复人的类型
    private long classId; //班级id
    private long shareId; // 消息机制中风采id
    /**
     * A per-account store, keyed by user id and user type in initView. Here it holds only the
     * collapse flag of the post text.
     */
    private NoticeDB noticeDB;
    private LoginedUser loginedUser;
    /**
     * True while the pending input is a comment on the post, false while it is a reply to a
     * comment.
     */
    boolean isComment = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup runs synchronously from here; the detail request finishes later on its own
        // callback.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_elegance_detail);
        initView();
    }

    /**
     * Order matters. loginedUser is needed by noticeDB and by getIntentExtra; getIntentExtra must
     * come before getEleganceDetail because the request parameters come from clazzShare, classId,
     * shareId and clazz.
     */
    private void initView() {
        this.loginedUser = this.getLoginedUser();
        // The user id and type are part of the store key, so collapse flags do not mix between
        // accounts on one device.
        this.noticeDB = new NoticeDB(this, String.valueOf(loginedUser.getLdUserId()), loginedUser.getUserType().getValue());
        getIntentExtra();
        getEleganceDetail();
        initHead();
        // In the new-message path clazzShare does not exist yet; initWidget is called from the
        // detail success callback once the share has been built.
        if (!isFromNewMsg) {
            initWidget();
        }
    }

    /**
     * 获取请求风采详情所需要的参数
     */

    private void getIntentExtra() {
        // Member maps are always loaded by this group_id, so callers must pass it even when they
        // also pass a ClazzShare.
        classId = getIntent().getLongExtra("group_id", 0);
        isFromNewMsg = getIntent().getBooleanExtra("is_from_new_msg", false);
        if (isFromNewMsg) {
            shareId = getIntent().getLongExtra("share_id", 0);
            // For a notice, the class row is looked up with the logged-in user's id and type.
            clazz = clazzDao.getClazzByIds(loginedUser.getLdUserId(), loginedUser.getUserType().getValue(), classId);
        } else {
            clazzShare = (ClazzShare) getIntent().getSerializableExtra("clazzShare");
            // For the normal path, the row is looked up with the share's owner id, user type and
            // class id. The extra is not null-checked, so it must be present whenever
            // is_from_new_msg is false.
            clazz = clazzDao.getClazzByIds(clazzShare.getOwnerId(), clazzShare.getUserType(), clazzShare.getClassId());
        }

        teacherMembers = clazzMemberDao.getMembersByType(classId, UserType.TEACHER.getValue());
        parentMembers = clazzMemberDao.getMembersByType(classId, UserType.PARENT.getValue());
    }

    /**
     * 获取风采详情
     */
    private void getEleganceDetail() {
        // The request is configured here and executed at the end of the method. The data callback
        // parses the JSON on the task's side, and the success callback casts the result back to
        // EleganceDetail.
        BaseHttpTask eleganceTask = new BaseHttpTask(this, false);
        eleganceTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results rs) {
                eleganceDetail = (EleganceDetail) rs.getObject();
                comments = eleganceDetail.getCommentList();

                // size is called before the emptiness check below, so the reply must carry a
                // non-null comment list.
                commentNumber = comments.size();
                if (commentNumber < 0) {
                    commentNumber = 0;
                }
                btnComment.setText(String.valueOf(commentNumber));

                // The adapter is created only when there are comments. Otherwise commentAdapter
                // stays null and sendComment creates it for the first new comment.
                if (!Validators.isEmpty(comments)) {
                    commentArea.setVisibility(View.VISIBLE);
                    commentAdapter = new CommentAdapter(comments);
                    commentListView.setAdapter(commentAdapter);
                } else {
                    commentArea.setVisibility(View.GONE);
                }

                // Entries with ptype 0 are skipped. Teacher entries get the suffix "老师"; any other
                // non-zero type is looked up among parents. For example, praises from teacher pid
                // 5, parent pid 9 and one with ptype 0 give pList = [name(5)+"老师", name(9)].
                if (!Validators.isEmpty(eleganceDetail.getPraiseList())) {
                    for (Praise praise : eleganceDetail.getPraiseList()) {
                        if (praise.getPtype() != 0) {
                            if (UserType.TEACHER.getValue() == praise.getPtype()) {
                                LogUtils.debug(TAG, "praise_pid:" + praise.getPid());
                                pList.add(teacherMembers.get(praise.getPid()).getName() + "老师");
                            } else {
                                pList.add(parentMembers.get(praise.getPid()).getName());
                            }
                        }
                    }
                }

                if (!Validators.isEmpty(pList)) {
                    praiseArea.setVisibility(View.VISIBLE);
                    // strArrayToString joins the collected names into the single line shown in the
                    // praise area.
                    praisePerson.setText(StringUtil.strArrayToString(pList));
                } else {
                    praiseArea.setVisibility(View.GONE);
                }
                int allowComment = eleganceDetail.getAllowComment();
                int isZan = eleganceDetail.getIsZan();
                // If the reply has no detail info in this path, clazzShare stays null and
                // initWidget never runs, so only the header, comments and praisers appear.
                if (isFromNewMsg) {
                    EleganceDetailInfo eleganceDetailInfo = eleganceDetail.getEleganceDetailInfo();
                    if (eleganceDetailInfo != null) {
                        clazzShare = new ClazzShare();
                        clazzShare.setContent(eleganceDetailInfo.getContent());
                        clazzShare.setCreationTime(eleganceDetailInfo.getCtime());
                        clazzShare.setFromId(eleganceDetailInfo.getFromId());
                        clazzShare.setFromName(eleganceDetailInfo.getFromName());
                        clazzShare.setFromIcon(eleganceDetailInfo.getIcon());
                        clazzShare.setPicSize(eleganceDetailInfo.getPicSize());
                        clazzShare.setPicture(eleganceDetailInfo.getPictures());
                        clazzShare.setId(eleganceDetailInfo.getRid());
                        clazzShare.setFromRole(eleganceDetailInfo.getSubject());
                        clazzShare.setAllowComment(allowComment);
                        // The praise count is taken from the names collected in pList, not from
                        // the raw praise list, so skipped ptype-0 entries are not counted.
                        clazzShare.setZanNum(pList.size());
                        clazzShare.setCommentNum(comments.size());
                        clazzShare.setIsZan(isZan);
                        // pId comes from the user's class row, matching the pid praiseTask and
                        // deleteElegance later send.
                        clazzShare.setpId(clazz.getPId());
                        // The ids came in the intent, not in the reply; the feed and the local rows match on them.
                        clazzShare.setShareId(shareId);
                        clazzShare.setClassId(classId);
                        clazzShare.setShareType(4);
                        clazzShare.setOwnerId(getLoginedUser().getLdUserId());
                        clazzShare.setUserType(getLoginedUser().getUserType().getValue());
                        // Called here, after clazzShare has been filled in.
                        initWidget();
                    }
                }

            }
        });
        // The screen cannot render without the detail, so a failed request shows the server
        // message and closes the activity.
        eleganceTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                LogUtils.debug(TAG, "getEleganceDetail_Faild" + rs.getMessage());
                ToastUtils.displayTextShort(CircleEleganceDetailActivity.this, rs.getMessage());
                finish();
            }
        });
        eleganceTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getEleganceDetail(jsonObject);
            }
        });
        // The base URL comes from the logged-in user's website config; all requests in this class
        // use it.
        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/message/getClassscene.htm";
        Params param1 = new Params(httpUrl);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // cId and mId come from the intent ids in the new-message path and from the share
        // otherwise. needInfo is 1 only in the path that reads getEleganceDetailInfo from the
        // reply.
        paramsMap.put("cId", isFromNewMsg ? classId : clazzShare.getClassId());
        paramsMap.put("mId", isFromNewMsg ? shareId : clazzShare.getShareId());
        paramsMap.put("needInfo", isFromNewMsg ? 1 : 0);
        paramsMap.put("pId", isFromNewMsg ? clazz.getPId() : clazzShare.getpId());
        // pType is sent as a string, while the other ids are sent as numbers.
        paramsMap.put("pType", loginedUser.getUserType().getValue() + "");
        Params param2 = new Params(paramsMap);
        eleganceTask.execute(param1, param2);
    }

    private void initHead() {
        returnBtn.setVisibility(View.VISIBLE);
        // Back closes the screen and also hides the input box and keyboard if they are open.
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
                if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                    inputBoxLayout.setVisibility(View.GONE);
                    setSoftInputStatus(content, false);
                }
            }
        });
        title.setText("风采详情");
    }

    /**
     * popupWindow is built once in initWidget for the post text. popupWindowTwo is rebuilt on each
     * comment click or long click, and the row's copy, delete and cancel handlers dismiss
     * whichever popup is in this field.
     */
    private PopupWindow popupWindow;
    private PopupWindow popupWindowTwo;

    /**
     * 初始化控件
     */
    private void initWidget() {
        //获取复制删除弹窗的视图
        LinearLayout popWindow = (LinearLayout) LayoutInflater.from(CircleEleganceDetailActivity.this).inflate(
                R.layout.circle_copy_and_delete, null);
        // The same copy/delete layout serves the post text and the comments. For the post text
        // only copy and cancel stay visible.
        LinearLayout copy = (LinearLayout) popWindow.findViewById(R.id.pop_copy);
        LinearLayout delete = (LinearLayout) popWindow.findViewById(R.id.pop_delete);
        LinearLayout cancel = (LinearLayout) popWindow.findViewById(R.id.pop_cancel);

        px110 = (int) DisplayUtils.getPxByDp(110);
        px20 = (int) DisplayUtils.getPxByDp(20);
        dp15 = (int) DisplayUtils.getPxByDp(15);

        // Any touch on the scroll view clears the pending target, closes the input box, face panel
        // and keyboard, and shows the comment bar again when comments are allowed. Returning false
        // lets the scroll view still scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pid = 0;
                toPid = 0;
                receiveId = 0;
                replyCommentId = 0;
                isComment = true;
                content.setText("");
                if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                    inputBoxLayout.setVisibility(View.GONE);
                }
                // Clicking toTextBtn lets its own handler restore the input mode, instead of
                // changing those views here.
                if (toTextBtn.getVisibility() == View.VISIBLE) {
                    toTextBtn.performClick();
                }
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    faceLayout.setVisibility(View.GONE);
                    // A tag of true tells the smile handler that its next click should open the
                    // face panel.
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                }
                setSoftInputStatus(content, false);
                if (clazzShare.getAllowComment() == 1) {
                    commentLy.setVisibility(View.VISIBLE);
                } else {
                    commentLy.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // The avatar is loaded with rounded corners of 4; an empty icon URL falls back to the
        // default drawable.
        if (!Validators.isEmpty(clazzShare.getFromIcon())) {
            // 加载发布者头像
            GlideUtil.getInstance().loadCornerImage(CircleEleganceDetailActivity.this, userIcon, clazzShare.getFromIcon(), true, 4);
        } else {
            userIcon.setImageResource(R.drawable.img_list_user_70_default);
        }
        if (!Validators.isEmpty(clazzShare.getFromName())) {
            //加载发布者昵称
            userName.setText(clazzShare.getFromName());
        } else {
            userName.setVisibility(View.GONE);
        }
        // The head-teacher role string gets the blue style and is shown as is. Any other non-empty
        // role gets the gray style with "老师" appended, and an empty role hides the label.
        if (!Validators.isEmpty(clazzShare.getFromRole())) {
            //加载发布者身份
            if ("班主任".equals(clazzShare.getFromRole())) {
                userIdentity.setBackgroundResource(R.drawable.bg_user_identity_blue);
                userIdentity.setTextColor(Color.parseColor("#20ABFE"));
                userIdentity.setText(clazzShare.getFromRole());
            } else {
                userIdentity.setBackgroundResource(R.drawable.bg_user_identity_gray);
                userIdentity.setTextColor(Color.parseColor("#999999"));
                userIdentity.setText(clazzShare.getFromRole() + "老师");
            }
        } else {
            userIdentity.setVisibility(View.GONE);
        }
        //加载风采的文字内容
        final String words = clazzShare.getContent();
        if (!Validators.isEmpty(words)) {
            contentText.getmText().setLineSpacing(DisplayUtils.getPxByDp(3),1.0f);
            // The key is "eleganceDetail_" plus the share id, with a default of true. A stored
            // true maps to state 2 and false to state 1, and the callback writes the new state
            // back under the same key.
            final boolean isShowAll = noticeDB.getBooleanValue("eleganceDetail_" + clazzShare.getShareId(), true);
            if (isShowAll) {
                contentText.setmState(2);
            } else {
                contentText.setmState(1);

            }
            contentText.setChangeStateCallBack(new CollapsibleTextView.changeState() {
                @Override
                public void changeFlag(View view) {
                    if (contentText.getmState() == 1) {
                        noticeDB.setBooleanValue("eleganceDetail_" + clazzShare.getShareId(), false);
                    } else if (contentText.getmState() == 2) {
                        noticeDB.setBooleanValue("eleganceDetail_" + clazzShare.getShareId(), true);
                    }
                }
            });

            contentText.setText(words);
            // Post text cannot be deleted from the popup; deleting the post goes through
            // deleteText.
            delete.setVisibility(View.GONE);
            px110 = (int) DisplayUtils.getPxByDp(110);
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    ClipboardUtils.copyText(CircleEleganceDetailActivity.this, words);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // The popup is px110 wide and focusable. It gets a transparent background and outside
            // touches are allowed, so tapping elsewhere dismisses it.
            popupWindow = new PopupWindow(popWindow, px110, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
            popupWindow.setOutsideTouchable(true);
            px20 = (int) DisplayUtils.getPxByDp(20);
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        // The copy popup opens below the text, shifted px20 to the right.
                        popupWindow.showAsDropDown(contentText, px20, 0);
                    }
                }
            });
        } else {
            contentText.setVisibility(View.GONE);
        }
        //动态设置图片的样式
        singleImage.setImageMode(1, clazzShare.getPicSize());
        // The picture field is a JSON array of path strings. A null or empty array hides both
        // image views.
        JSONArray pictures = JSONArray.parseArray(clazzShare.getPicture());

        if (!Validators.isEmpty(pictures)) {
            List<String> imagePath = JSONObject.parseArray(pictures.toJSONString(), String.class);
            // With one picture, the "l" variant of the path from getImageForType is loaded. Paths
            // with and without "http" load the same way and differ only in the mode argument
            // passed to the image viewer.
            if (imagePath.size() == 1) {
                singleImage.setVisibility(View.VISIBLE);
                imageGridView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) singleImage.getLayoutParams();
                final String imagePathMiddle = ImageUtils.getImageForType(imagePath.get(0), "l");
                if (imagePath.get(0).indexOf("http") == -1) {
                    GlideUtil.getInstance().loadImage(CircleEleganceDetailActivity.this, singleImage, imagePathMiddle);
                    singleImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityHelper.gotoViewImageActivity(CircleEleganceDetailActivity.this, 3, 0, imagePathMiddle);
                        }
                    });
                } else {
                    GlideUtil.getInstance().loadImage(CircleEleganceDetailActivity.this, singleImage, imagePathMiddle);
                    singleImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityHelper.gotoViewImageActivity(CircleEleganceDetailActivity.this, 2, 0, imagePathMiddle);
                        }
                    });
                }
            } else {
                singleImage.setVisibility(View.GONE);
                imageGridView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageGridView.getLayoutParams();

                // Four pictures use a 2×2 grid and any other count above one uses three columns.
                // With classCircleImages at 100 px, four pictures give a 210 px square and any
                // other count a 315 px square; the extra 10 or 15 px is 5 px per column.
                GridImageAdapter gridAdapter = new GridImageAdapter(this, clazzShare, imagePath);
                imageGridView.setAdapter(gridAdapter);
                int singleImagePx = (int) getResources().getDimension(R.dimen.classCircleImages);
                if (imagePath.size() == 4) {
                    imageGridView.setNumColumns(2);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageGridView.getLayoutParams();
                    lp.width = 2 * singleImagePx + 10;
                    lp.height = 2 * singleImagePx + 10;
                    imageGridView.setLayoutParams(lp);
                } else {
                    imageGridView.setNumColumns(3);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageGridView.getLayoutParams();
                    lp.width = 3 * singleImagePx + 15;
                    lp.height = 3 * singleImagePx + 15;
                    imageGridView.setLayoutParams(lp);
                }

            }
        } else {
            singleImage.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
        }
        //动态设置风采上传时间
        if (clazzShare.getCreationTime() != 0) {
            time.setText(DateUtils.getClassDateString(clazzShare.getCreationTime()));
        } else {
            time.setText("");
        }


        // Without a class row the delete label keeps its layout visibility. With one, it is shown
        // to a teacher who wrote the post or a teacher whose class pid equals the class manager
        // pid.
        if (clazz != null) {
            // 动态设置风采删除按钮
            if ((loginedUser.getLdUserId() == clazzShare.getFromId()
                    && UserType.TEACHER.getValue() == loginedUser.getUserType().getValue())
                    || (clazz.getPId() == clazz.getManagerPid()
                    && loginedUser.getUserType().getValue() == UserType.TEACHER.getValue())) {
                deleteText.setVisibility(View.VISIBLE);
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion waits for the confirmation dialog; only OK calls
                        // deleteElegance.
                        AlterDialogUtils2.show(CircleEleganceDetailActivity.this,
                                new AlterDialogUtils2.OkOnclickListner() {
                                    @Override
                                    public void onClick(View view, DialogInterface dialog, int which) {
                                        deleteElegance(clazzShare);
                                        dialog.dismiss();
                                    }
                                }, new AlterDialogUtils2.CancelOnclickListner() {
                                    @Override
                                    public void onClick(View view, DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, "确定删除吗？", "确定", "取消");
                    }
                });
            } else {
                deleteText.setVisibility(View.GONE);
            }

        }
        if (clazzShare.getZanNum() != 0) {
            btnPraise.setText(String.valueOf(clazzShare.getZanNum()));
        } else {
            btnPraise.setText(String.valueOf(0));
        }

        // In the normal path initWidget runs before the detail reply, so commentNumber is usually
        // still 0 here. The success callback overwrites the button text when the list arrives.
        if (clazzShare.getAllowComment() == 1) {
            if (clazzShare.getCommentNum() != 0) {
                btnComment.setVisibility(View.VISIBLE);
                btnComment.setText(String.valueOf(commentNumber));
            } else {
                btnComment.setVisibility(View.VISIBLE);
                btnComment.setText(String.valueOf(0));
            }
            commentLy.setVisibility(View.VISIBLE);
        } else {
            btnComment.setVisibility(View.GONE);
            commentLy.setVisibility(View.GONE);
        }
        //动态设置点赞按钮是否亮起
        if (clazzShare.getIsZan() == 1) {
            //设置已点赞的图标样式
            Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.icon_bjq_dz_press);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            btnPraise.setCompoundDrawables(leftDrawable, null, null, null);
        } else {
            //设置默认按钮样式显示
            Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.icon_bjq_dz);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            btnPraise.setCompoundDrawables(leftDrawable, null, null, null);
        }
        //点赞功能
        btnPraise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断网络是否畅通
                if (!ContextUtils.hasNetwork(CircleEleganceDetailActivity.this)) {
                    ToastUtils.displayTextShort(CircleEleganceDetailActivity.this, "请先连接Wifi或蜂窝网络");
                } else {
                    // The button stays disabled while the request runs so repeated taps cannot
                    // send overlapping toggles. It is re-enabled when the request returns.
                    btnPraise.setEnabled(false);
                    praiseTask(clazzShare);
                }
            }
        });
        // Opens the box for a top-level comment: the user's class pid is the author, the post id
        // is the receiver, and any earlier reply target and hint are cleared before the keyboard
        // is shown.
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pid = clazz.getPId();
                receiveId = clazzShare.getId();
                toPid = 0;
                toPType = 0;
                replyCommentId = 0;
                content.setHint("");
                isComment = true;
                content.setText("");
                inputBoxLayout.setVisibility(View.VISIBLE);
                if (toTextBtn.getVisibility() == View.VISIBLE) {
                    toTextBtn.performClick();
                }
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_text);
                }
                commentLy.setVisibility(View.GONE);
                content.requestFocus();
                setSoftInputStatus(content, true);
            }
        });

        // 评论点击事件
        commentLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pid = clazz.getPId();
                receiveId = clazzShare.getId();
                toPid = 0;
                toPType = 0;
                replyCommentId = 0;
                content.setHint("");
                isComment = true;
                content.setText("");
                inputBoxLayout.setVisibility(View.VISIBLE);
                if (toTextBtn.getVisibility() == View.VISIBLE) {
                    toTextBtn.performClick();
                }
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_text);
                }
                commentLy.setVisibility(View.GONE);
                content.requestFocus();
                setSoftInputStatus(content, true);
            }
        });
        // 表情点击事件
        smile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pid = clazz.getPId();
                receiveId = clazzShare.getId();
                isComment = true;
                content.setText("");
                inputBoxLayout.setVisibility(View.VISIBLE);
                // The tag must already hold a Boolean; if the tag is missing, unboxing it throws.
                boolean showFace = (Boolean) emoticonBtn.getTag();
                if (showFace) {
                    emoticonBtn.setTag(false);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_text);
                    weixinTool.setVisibility(View.VISIBLE);
                    weixinToolGridView.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.VISIBLE);
                    weixinTool.setBackgroundColor(0xffffffff);
                    content.setVisibility(View.VISIBLE);
                    //获取焦点 否则表情删除不了文字
                    content.requestFocus();
                } else {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.icon_wdcc_expression_ino);
                    weixinTool.setVisibility(View.GONE);

                    // When the panel closes, focus and the keyboard go back to the text field.
                    content.performClick();
                    //获取焦点 否则表情删除不了文字
                    content.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
                }

                commentLy.setVisibility(View.GONE);
                content.requestFocus();
                setSoftInputStatus(content, false);
            }
        });

        // 阻断传递本listView和ScrollView事件
        r3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // 输入框界面操作
        inputBoxModel = new InputBoxModel(this, 4, eleganceD, inputBoxLayout, new InputBoxModel.OnSendBtnClickListener() {
            @Override
            public void OnSendBtnClick() {
                if (pid != 0 && receiveId != 0) {
                    sendComment();
                }
            }
        });
    }
    // 发送评论
    private void sendComment() {
        // The text and target are captured now because the success callback runs later and the
        // fields may be reset or changed by then.
        final String sentContent = content.getText().toString();
        final long sentPid = pid;
        final long sentToPid = toPid;
        final int sentToPType = toPType;

        BaseHttpTask commentTask = new BaseHttpTask(this, true);
        commentTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results rs) {
                // The new comment's text and target are the values taken when the request was
                // sent; the input box is cleared at the end of this callback.
                JSONObject jsonObject = (JSONObject) rs.getObject();
                long commentId = jsonObject.getLongValue("commentId");
                // The local Comment has no pname. getView resolves teacher and parent names from
                // the member maps by ptype, so the name is not needed for those types.
                Comment comment = new Comment();
                comment.setContent(sentContent);
                comment.setId(commentId); //添加评论id 用来删除
                comment.setpId(sentPid);
                comment.setPtype(loginedUser.getUserType().getValue());
                comment.setTopid(sentToPid);
                comment.setToptype(sentToPType);
                // An empty list is replaced by a new one. An existing adapter is pointed at it
                // through notifyDataSetChanged(comments), which swaps the list reference before
                // refreshing.
                if (Validators.isEmpty(comments)) {
                    comments = new ArrayList<Comment>();
                    comments.add(comment);
                } else {
                    comments.add(comment);
                }
                // The count goes up before the area is shown, so the first comment makes the
                // hidden comment area visible.
                commentNumber++;

                if (commentNumber > 0) {
                    commentArea.setVisibility(View.VISIBLE);
                }
                if (commentAdapter == null) {
                    commentAdapter = new CommentAdapter(comments);
                    commentListView.setAdapter(commentAdapter);
                } else {
                    commentAdapter.notifyDataSetChanged(comments);
                }
                btnComment.setText(String.valueOf(commentNumber));

                // The DAO receives the new count explicitly, before clazzShare itself is updated;
                // the broadcast then carries the updated share.
                clazzShareDao.changeComment(clazzShare, commentNumber);
                //设置当前风采的评论次数，用来更新班级圈
                clazzShare.setCommentNum(commentNumber);
                //发布之后更新点赞和评论
                sendPrAndCoBroadCast(clazzShare);

                // The same reset as the scroll-view touch handler: target cleared, input box, face
                // panel and keyboard closed, comment bar shown.
                pid = 0;
                toPid = 0;
                receiveId = 0;
                replyCommentId = 0;
                isComment = true;
                content.setText("");
                if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                    inputBoxLayout.setVisibility(View.GONE);
                }
                if (toTextBtn.getVisibility() == View.VISIBLE) {
                    toTextBtn.performClick();
                }
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    faceLayout.setVisibility(View.GONE);
                    emoticonBtn.setTag(true);
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                }
                setSoftInputStatus(content, false);
                commentLy.setVisibility(View.VISIBLE);
            }
        });
        // On failure only a toast is shown, so the typed text and the open input box stay for a
        // retry.
        commentTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                ToastUtils.displayTextShort(CircleEleganceDetailActivity.this, rs.getMessage());
            }
        });
        commentTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return jsonObject;
            }
        });
        String httpUrl = loginedUser.getWebsiteConfig().getMpUrl() + "/message/addComment.htm";
        Params param1 = new Params(httpUrl);

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("content", content.getText().toString());
        paramsMap.put("pId", pid);
        paramsMap.put("receiveId", receiveId);
        // replyCommentId is sent only for replies, so a top-level comment request carries just
        // content, pId and receiveId.
        if (replyCommentId != 0) {
            paramsMap.put("replyCommentId", replyCommentId);
        }
        Params param2 = new Params(paramsMap);
        commentTask.execute(param1, param2);
    }

    //点赞事件
    private void praiseTask(final ClazzShare share) {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results rs) {
                // The button is re-enabled in both callbacks, so a finished request always allows
                // the next tap.
                btnPraise.setEnabled(true);
                // The DAO is called with the share before isZan and zanNum are flipped below.
                clazzShareDao.changePraise(clazzShare);
                clazzShare.setIsZan(clazzShare.getIsZan() != 0 ? 0 : 1);
                // The count moves in the direction of the new state. For example, isZan 0 and
                // zanNum 3 become isZan 1 and zanNum 4; the reverse gives isZan 0 and zanNum 2.
                clazzShare.setZanNum(clazzShare.getIsZan() == 0 ? clazzShare.getZanNum() - 1 : clazzShare.getZanNum() + 1);
                List<Praise> praiseList = eleganceDetail.getPraiseList();
                if (clazzShare.getIsZan() == 0) {
                    //设置点赞 区域显示图标按钮未选中显示图标
                    Drawable leftDrawable = ContextCompat.getDrawable(CircleEleganceDetailActivity.this, R.drawable.icon_bjq_dz);
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    btnPraise.setCompoundDrawables(leftDrawable, null, null, null);
                    btnPraise.setText(String.valueOf(clazzShare.getZanNum()));
                    // An empty server praise list hides the area early; the pList check below
                    // decides again after the user's name is removed.
                    if (Validators.isEmpty(praiseList) && View.GONE != praiseArea.getVisibility()) {
                        praiseArea.setVisibility(View.GONE);
                    }
                    if (UserType.TEACHER.getValue() == loginedUser.getUserType().getValue()) {
                        // The name is built exactly as in the detail callback (user's class pid
                        // plus the teacher suffix), so the string removed matches the one added
                        // there.
                        pList.remove(teacherMembers.get(clazz.getPId()).getName() + "老师");
                    } else {
                        pList.remove(parentMembers.get(clazz.getPId()).getName());
                    }

                    if (Validators.isEmpty(pList)) {
                        praiseArea.setVisibility(View.GONE);
                    } else {
                        praisePerson.setText(StringUtil.strArrayToString(pList));
                    }

                } else {
                    //设置点赞+1 区域图标按钮样式显示
                    Drawable leftDrawable = ContextCompat.getDrawable(CircleEleganceDetailActivity.this, R.drawable.icon_bjq_dz_press);
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    btnPraise.setCompoundDrawables(leftDrawable, null, null, null);
                    btnPraise.setText(String.valueOf(clazzShare.getZanNum()));
                    if (praiseArea.getVisibility() != View.VISIBLE) {
                        praiseArea.setVisibility(View.VISIBLE);
                    }
                    if (UserType.TEACHER.getValue() == loginedUser.getUserType().getValue()) {
                        // The user's name is appended to the end of the list, after the server's
                        // praisers.
                        pList.add(teacherMembers.get(clazz.getPId()).getName() + "老师");
                    } else {
                        pList.add(parentMembers.get(clazz.getPId()).getName());
                    }
                    praisePerson.setText(StringUtil.strArrayToString(pList));
                }
                sendPrAndCoBroadCast(clazzShare);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                btnPraise.setEnabled(true);
                ToastUtils.displayTextShort(CircleEleganceDetailActivity.this, rs.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {

                return jsonObject;
            }
        });
        String httpUrl = loginedUser.getWebsiteConfig().getMpUrl() + "/message/addLike.htm";
        Params params1 = new Params(httpUrl);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("pid", clazzShare.getpId());
        paramsMap.put("receiveId", clazzShare.getId());
        // type is 1 to add a praise when isZan is 0 and 0 to remove one otherwise, read before
        // success flips isZan.
        paramsMap.put("type", clazzShare.getIsZan() == 0 ? 1 : 0);
        Params params2 = new Params(paramsMap);
        task.execute(params1, params2);
    }

    private void sendPrAndCoBroadCast(ClazzShare clazzShare) {
        // Receivers get the whole updated share under the "clazzShare" extra, the same key this
        // activity reads from its own intent.
        Intent praiseIntent = new Intent(Constants.CLAZZ_SHARE_PRAISE_AND_COMMENT_UPDATE);
        praiseIntent.putExtra("clazzShare", clazzShare);
        sendBroadcast(praiseIntent);
    }

    /**
     * 删除风采
     */
    private void deleteElegance(final ClazzShare clazzShare) {
        BaseHttpTask deleteTask = new BaseHttpTask(this, false);
        deleteTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results rs) {
                sendDeleteBroadCast(clazzShare);
                finish();
            }
        });
        deleteTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                ToastUtils.displayTextShort(CircleEleganceDetailActivity.this, rs.getMessage());
            }
        });
        String httpUrl = loginedUser.getWebsiteConfig().getMpUrl() + "/message/deleteClassscene.htm";
        Params param1 = new Params(httpUrl);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("cId", isFromNewMsg ? classId : clazzShare.getClassId());
        paramsMap.put("mId", isFromNewMsg ? shareId : clazzShare.getShareId());
        paramsMap.put("pId", clazzShare.getpId());
        Params param2 = new Params(paramsMap);
        deleteTask.execute(param1, param2);
    }

    /**
     * 广播删除风采
     *
     * @param clazzShare
     */
    private void sendDeleteBroadCast(ClazzShare clazzShare) {
        // Uses a separate action from the praise/comment update, with the deleted share under the
        // same "clazzShare" extra.
        Intent deleteIntent = new Intent(Constants.CLAZZ_SHARE_DELETE);
        deleteIntent.putExtra("clazzShare", clazzShare);
        sendBroadcast(deleteIntent);
    }

    /**
     * 删除评论
     *
     * @param id
     * @param pId
     * @param comment
     */

    private void deleteComment(final long id, final long pId, final Comment comment) {
        // Reachable only from a comment row's popup, so commentAdapter already exists when this
        // succeeds. id is the comment id and pId is the user's class pid.
        BaseHttpTask deleteTask = new BaseHttpTask(this, true);
        deleteTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results rs) {
                // The removed object is the one the row rendered. The count goes down, and the
                // database, share and broadcast follow as in sendComment; at 0 the comment area is
                // hidden.
                comments.remove(comment);
                commentAdapter.notifyDataSetChanged(comments);
                commentNumber--;
                btnComment.setText(String.valueOf(commentNumber));
                clazzShareDao.changeComment(clazzShare, commentNumber);
                clazzShare.setCommentNum(commentNumber);
                if (commentNumber == 0) {
                    commentArea.setVisibility(View.GONE);
                }
                sendPrAndCoBroadCast(clazzShare);
            }
        });
        deleteTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                ToastUtils.displayTextShort(CircleEleganceDetailActivity.this, rs.getMessage());
            }
        });
        String httpUrl = loginedUser.getWebsiteConfig().getMpUrl() + "/message/removeComment.htm";
        Params param1 = new Params(httpUrl);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("commentId", id);
        paramsMap.put("pid", pId);
        Params param2 = new Params(paramsMap);
        deleteTask.execute(param1, param2);
    }

    @Override
    protected void onStop() {
        // Leaving the screen clears the pending target and closes the input box, face panel and
        // keyboard, so the screen comes back in its idle state; this runs before super.onStop.
        pid = 0;
        toPid = 0;
        receiveId = 0;
        replyCommentId = 0;
        isComment = true;
        content.setText("");
        if (inputBoxLayout.getVisibility() == View.VISIBLE) {
            inputBoxLayout.setVisibility(View.GONE);
        }
        if (toTextBtn.getVisibility() == View.VISIBLE) {
            toTextBtn.performClick();
        }
        if (faceLayout.getVisibility() == View.VISIBLE) {
            faceLayout.setVisibility(View.GONE);
            emoticonBtn.setTag(true);
            emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
        }
        setSoftInputStatus(content, false);
        commentLy.setVisibility(View.VISIBLE);
        super.onStop();
    }

    /**
     * Renders comments from a list shared with the activity. notifyDataSetChanged(List) swaps in a
     * new list reference before the normal refresh.
     */
    private class CommentAdapter extends MBaseAdapter {
        private List<Comment> commentList;

        public CommentAdapter(List<Comment> comments) {
            this.commentList = comments;
        }

        public void notifyDataSetChanged(List<Comment> comments) {
            this.commentList = comments;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return commentList.size() < 0 ? 0 : commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change when a comment above is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Comment comment = commentList.get(position);
            CommentViewHolder commentViewHolder = null;
            // A null entry is rendered as a bare View with no tag. The reuse check below then
            // rejects it, so it is never reused as a comment row.
            if (comment == null) {
                return new View(CircleEleganceDetailActivity.this);
            }


            if (convertView == null || convertView.getTag() == null) {
                commentViewHolder = new CommentViewHolder();
                convertView = LayoutInflater.from(CircleEleganceDetailActivity.this).inflate(R.layout.elegance_comment_item, null);
                commentViewHolder.commentTv = (TextView) convertView.findViewById(R.id.comment_tv);
                convertView.setTag(commentViewHolder);
            } else {
                commentViewHolder = (CommentViewHolder) convertView.getTag();
            }
            boolean isMe = false;
            String toName = ""; //被回复人名称
            String pname = ""; //回复人名称
            // Teacher authors get their member name plus "老师", parent authors their member name,
            // and any other type falls back to the pname stored on the Comment.
            if (UserType.TEACHER.getValue() == comment.getPtype()) {
                pname = teacherMembers.get(comment.getpId()).getName() + "老师";
            } else if (UserType.PARENT.getValue() == comment.getPtype()) {
                pname = parentMembers.get(comment.getpId()).getName();
            } else {
                pname = comment.getPname();
            }
            // A reply target name is resolved only when topid is non-zero and the target type is
            // teacher or parent; otherwise toName stays empty.
            if (comment.getTopid() != 0) {
                if (UserType.TEACHER.getValue() == comment.getToptype()) {
                    toName = teacherMembers.get(comment.getTopid()).getName() + "老师";
                } else if (UserType.PARENT.getValue() == comment.getToptype()) {
                    toName = parentMembers.get(comment.getTopid()).getName();
                }
            }

            // A comment is the user's own only when both its pid and its type match the user's
            // class row.
            if (comment.getpId() == clazz.getPId() && clazz.getUserType() == comment.getPtype()) {
                isMe = true;
            }

            TextResource.setLearningCommentWords(CircleEleganceDetailActivity.this, commentViewHolder.commentTv, pname, comment.getTopid(), toName, comment.getContent(), getResources().getColor(
                    R.color.chat_name_text), dp15);

            //获取复制删除弹窗的视图
            final LinearLayout popWindowTwo = (LinearLayout) LayoutInflater.from(CircleEleganceDetailActivity.this).inflate(
                    R.layout.circle_copy_and_delete, null);
            LinearLayout copy = (LinearLayout) popWindowTwo.findViewById(R.id.pop_copy);
            LinearLayout delete = (LinearLayout) popWindowTwo.findViewById(R.id.pop_delete);
            LinearLayout cancel = (LinearLayout) popWindowTwo.findViewById(R.id.pop_cancel);
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.debug(TAG, "position:" + position);
                    popupWindowTwo.dismiss();
                    ClipboardUtils.copyText(CircleEleganceDetailActivity.this, comment.getContent());
                }
            });


            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowTwo.dismiss();
                    deleteComment(comment.getId(), clazz.getPId(), comment);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowTwo.dismiss();
                }
            });

            // Delete is offered to a teacher who wrote the post, when the share's pId equals the
            // class manager pid and the share's user type is teacher, or on the user's own
            // comment.
            if ((loginedUser.getLdUserId() == clazzShare.getFromId()
                    && UserType.TEACHER.getValue() == loginedUser.getUserType().getValue())
                    || (clazzShare.getpId() == clazz.getManagerPid() && clazzShare.getUserType() == UserType.TEACHER.getValue())
                    || (comment.getpId() == clazz.getPId() && comment.getPtype() == clazz.getUserType())) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }

            // Replying points the box at the comment author: toPid, toPType and replyCommentId
            // come from the comment, and the hint is built from the author's member name. If the
            // face panel is open, the tag is set to false and emoticonBtn is clicked so its
            // handler runs with that state.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pid = clazz.getPId();
                    receiveId = clazzShare.getId();
                    toPid = comment.getpId();
                    toPType = comment.getPtype();
                    replyCommentId = comment.getId();
                    isComment = false;
                    content.setText("");
                    inputBoxLayout.setVisibility(View.VISIBLE);
                    if (faceLayout.getVisibility() == View.VISIBLE) {
                        emoticonBtn.setTag(false);
                        emoticonBtn.performClick();
                    }
                    if (toTextBtn.getVisibility() == View.VISIBLE) {
                        toTextBtn.performClick();
                    }
                    if (toPid != 0) {
                        if (UserType.TEACHER.getValue() == comment.getPtype()) {
                            String toName = "回复" + teacherMembers.get(toPid).getName() + "老师：";
                            if (!Validators.isEmpty(toName)) {
                                content.setHint(toName);
                            }
                        } else if (UserType.PARENT.getValue() == comment.getPtype()) {
                            String toName = "回复" + parentMembers.get(toPid).getName() + ":";
                            if (!Validators.isEmpty(toName)) {
                                content.setHint(toName);
                            }
                        }
                    } else {
                        content.setHint("");
                    }
                    commentLy.setVisibility(View.GONE);
                    content.requestFocus();
                    setSoftInputStatus(content, true);
                }
            };

            final CommentViewHolder holder = commentViewHolder;

            //点击自己的评论弹出复制删除弹窗，点击他人的评论进行回复
            if (isMe) {
                commentViewHolder.commentTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindowTwo = new PopupWindow(popWindowTwo, px110, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        popupWindowTwo.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
                        popupWindowTwo.setOutsideTouchable(true);
                        int[] location = new int[2];
                        holder.commentTv.getLocationOnScreen(location);
                        // The popup is shifted up 200 px when ydpi minus the row's screen top is
                        // under 280. For example, ydpi 480 and top 300 give 180, so the popup
                        // opens at y offset -200.
                        if (280f > DisplayUtils.getDisplayMetrics().ydpi - location[1]) {
                            popupWindowTwo.showAsDropDown(holder.commentTv, px20, -200);
                        } else {
                            popupWindowTwo.showAsDropDown(holder.commentTv, px20, 0);
                        }
                    }
                });
            } else {
                commentViewHolder.commentTv.setOnClickListener(listener);
            }

            //长按弹出复制删除弹窗
            commentViewHolder.commentTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LogUtils.debug(TAG, "onLongClick_position:" + position);
                    popupWindowTwo = new PopupWindow(popWindowTwo, px110, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindowTwo.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
                    popupWindowTwo.setOutsideTouchable(true);
                    int[] location = new int[2];
                    holder.commentTv.getLocationOnScreen(location);
                    if (280f > DisplayUtils.getDisplayMetrics().ydpi - location[1]) {
                        popupWindowTwo.showAsDropDown(holder.commentTv, px20, -200);
                    } else {
                        popupWindowTwo.showAsDropDown(holder.commentTv, px20, 0);
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the single text view of a comment row and is stored as the row's tag for reuse.
     */
    public static class CommentViewHolder {
        TextView commentTv;
    }

}
