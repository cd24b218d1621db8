/*
 * Binds class-circle feed entries to list rows, with a separate layout and holder subclass for
 * each of the five entry kinds that getView handles. Each holder is kept in its row's tag for
 * reuse. Every row first passes through initCommonWidget for the poster header and delete link;
 * initContext then fills text and pictures for all kinds except grades, and per-kind code adds
 * voice playback, sign-in, praise counts, a performance summary or a grade-page link. Praise,
 * sign-in and delete start HTTP tasks whose success callbacks update the row, the ClazzShareDao
 * table or send a broadcast carrying the ClazzShare. Collapse state and the cached access token
 * are read from a NoticeDB opened for the logged-in user.
 */
package com.velvotro.landing.adapter.classcircleadapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.velvotro.landing.activity.classcircle.CircleEleganceDetailActivity;
import com.velvotro.landing.activity.classcircle.CircleNoticeDetailActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.asynctask.AccessTokenTask;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.ClazzShareDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.PerformanceTypeEnum;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.model.MediaPlayerModel;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.HttpUtils;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.alterdialog.AlterDialogUtils2;
import com.velvotro.landing.view.MyGridView;
import com.velvotro.landing.view.imageview.ClassCircleImageView;
import com.velvotro.landing.view.textview.CollapsibleTextView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.display.DisplayUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 班级圈
 */
public class ClassCircleAdapter extends BaseAdapter {

    /**
     * Used both as a resource and inflater source and, through casts in initCommonWidget and
     * initContext, as an Activity, so the adapter must be created with an Activity context.
     */
    private Context                    context;

    /**
     * Holds the logged-in user, group id and class; it is replaced by
     * notifyDataSetChanged(ParamWraper, List), and click listeners read it when they fire, not
     * when they are bound.
     */
    private ParamWraper                paramWraper;

    /**
     * May be null or empty; getCount reports 0 in that case so getView is never asked for a row.
     */
    private List<ClassCircleItem>      classCircleItemList;
    /**
     * One player instance is shared by every voice row, so notice and homework voice clicks all go
     * through the same model.
     */
    private MediaPlayerModel           mediaPlayerModel; // 播放声音Model

    /**
     * 班级圈条目类型（通知/作业/精彩一刻/表现一刻/考试成绩/考勤）
     */
    public static final int            TYPE_NOTICE    = 0;
    /**
     * getView, getItemViewType and deleteItem all compare against these values, so
     * ClassCircleItem.getCacheType must return exactly these numbers for rows to be inflated and
     * bound.
     */
    public static final int            TYPE_HOMEWORK  = 1;
    public static final int            TYPE_ELEGANCE  = 2;
    public static final int            TYPE_EXPRESSION= 3;
    public static final int            TYPE_GRADE     = 4;
    public static final int            TYPE_ATTENDANCE= 5;

    /**
     * Captured once from the constructor's ParamWraper; notifyDataSetChanged(ParamWraper, List)
     * does not refresh it, so delete visibility and grade-page parameters keep using the first
     * class.
     */
    private Clazz                      clazz;
    /**
     * Opened for the logged-in user's id and user type, so collapse flags and the access token
     * entries are stored separately per account.
     */
    private NoticeDB                   noticeDB;
    private boolean                    isComment = true;
    /**
     * Obtained at field initialisation, before the constructor body runs; the praise and sign-in
     * success callbacks write through it.
     */
    private ClazzShareDao              clazzShareDao = DBManager.getClazzShareDao();
    
    /**
     * The constructor reads paramWraper.loginedUser eagerly, so a ParamWraper without a logged-in
     * user fails here rather than during binding.
     */
    public ClassCircleAdapter(Context context, ParamWraper paramWraper, List<ClassCircleItem> classCircleItemList) {
        this.context = context;
        this.paramWraper = paramWraper;
        this.classCircleItemList = classCircleItemList;
        mediaPlayerModel = new MediaPlayerModel(context);
        noticeDB = new NoticeDB(context, String.valueOf(paramWraper.loginedUser.getLdUserId()),
                paramWraper.loginedUser.getUserType().getValue());
        clazz = paramWraper.clazz;
    }

    /**
     * Swaps both the wrapper and the list before asking the ListView to rebind, so every later
     * getView and click listener sees the new data.
     */
    public void notifyDataSetChanged(ParamWraper paramWraper, List<ClassCircleItem> classCircleItemList) {
        this.paramWraper = paramWraper;
        this.classCircleItemList = classCircleItemList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null and empty lists both give a count of 0; any other list reports its size.
        return Validators.isEmpty(classCircleItemList) ? 0 : classCircleItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check here; callers must pass a position below getCount.
        return classCircleItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the view-holder pattern: a fresh row is inflated and its child views looked up once,
     * then the holder is stored in the tag; a recycled row reuses the holder from its tag. The
     * ListView only recycles a row into a position of the same view type, which is why the tag
     * cast below is sound. Every field of a reused row must be reset on each bind, which is why
     * the branches below set both the visible and the hidden case.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // The item and its ClazzShare are fetched again for every bind; the ClazzShare is final so
        // the click listeners created below can keep it.
        ClassCircleItem classCircleItem = classCircleItemList.get(position);
        final ClazzShare clazzShare = classCircleItem.getClassShare();
        NoticeHolder noticeHolder = null;
        HomeworkHolder homeworkHolder = null;
        FengcaiHolder fengcaiHolder = null;
        GradeHolder gradeHolder = null;
        BiaoxianHolder biaoxianHolder = null;
        
        // The type chosen here drives inflation, the tag cast and binding, so all three switches
        // stay consistent for a position.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
            case TYPE_NOTICE:
                // Inflating with a null parent means layout parameters of the root element are not
                // applied from the parent.
                convertView = LayoutInflater.from(context).inflate(R.layout.circle_notice_item, null);
                noticeHolder = new NoticeHolder();
                noticeHolder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                noticeHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                noticeHolder.userIdentity = (TextView) convertView.findViewById(R.id.user_identity);
                noticeHolder.unreadTv = (TextView) convertView.findViewById(R.id.unread_tv);
                noticeHolder.contentText = (CollapsibleTextView) convertView.findViewById(R.id.content_text);
                noticeHolder.imageGridView = (MyGridView) convertView.findViewById(R.id.imageGridView);
                noticeHolder.singleImage = (ClassCircleImageView) convertView.findViewById(R.id.singleImage);
                noticeHolder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voiceShowLayout);
                noticeHolder.voiceBtn = (ImageButton) convertView.findViewById(R.id.voiceShowImage);
                noticeHolder.voiceLength = (TextView) convertView.findViewById(R.id.voiceShowText);
                noticeHolder.time = (TextView) convertView.findViewById(R.id.time);
                noticeHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                noticeHolder.signIn = (LinearLayout) convertView.findViewById(R.id.sign_in);
                noticeHolder.signTxt = (TextView) convertView.findViewById(R.id.sign_txt);
                // Storing the holder in the tag lets a later recycled row skip the findViewById
                // lookups.
                convertView.setTag(noticeHolder);
                break;
            case TYPE_HOMEWORK:
                convertView = LayoutInflater.from(context).inflate(R.layout.circle_homework_item, null);
                homeworkHolder = new HomeworkHolder();
                homeworkHolder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                homeworkHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                homeworkHolder.userIdentity = (TextView) convertView.findViewById(R.id.user_identity);
                homeworkHolder.homeworkTitle = (TextView) convertView.findViewById(R.id.homework_title);
                homeworkHolder.contentText = (CollapsibleTextView) convertView.findViewById(R.id.content_text);
                homeworkHolder.imageGridView = (MyGridView) convertView.findViewById(R.id.imageGridView);
                homeworkHolder.singleImage = (ClassCircleImageView) convertView.findViewById(R.id.singleImage);
                homeworkHolder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voiceShowLayout);
                homeworkHolder.voiceBtn = (ImageButton) convertView.findViewById(R.id.voiceShowImage);
                homeworkHolder.voiceLength = (TextView) convertView.findViewById(R.id.voiceShowText);
                homeworkHolder.time = (TextView) convertView.findViewById(R.id.time);
                homeworkHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                convertView.setTag(homeworkHolder);
                break;
            case TYPE_ELEGANCE:
                convertView = LayoutInflater.from(context).inflate(R.layout.circle_elegance_item, null);
                fengcaiHolder = new FengcaiHolder();
                fengcaiHolder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                fengcaiHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                fengcaiHolder.userIdentity = (TextView) convertView.findViewById(R.id.user_identity);
                fengcaiHolder.contentText = (CollapsibleTextView) convertView.findViewById(R.id.content_text);
                fengcaiHolder.imageGridView = (MyGridView) convertView.findViewById(R.id.imageGridView);
                fengcaiHolder.singleImage = (ClassCircleImageView) convertView.findViewById(R.id.singleImage);
                fengcaiHolder.time = (TextView) convertView.findViewById(R.id.time);
                fengcaiHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                fengcaiHolder.btnPraise = (TextView)convertView.findViewById(R.id.btn_praise);
                fengcaiHolder.btnComment = (TextView)convertView.findViewById(R.id.btn_comment);
                convertView.setTag(fengcaiHolder);
                break;
            case TYPE_GRADE:
                convertView = LayoutInflater.from(context).inflate(R.layout.circlr_grade_item, null);
                gradeHolder = new GradeHolder();
                gradeHolder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                gradeHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                gradeHolder.userIdentity = (TextView) convertView.findViewById(R.id.user_identity);
                gradeHolder.msgState = (TextView) convertView.findViewById(R.id.msg_state);
                gradeHolder.examName = (TextView) convertView.findViewById(R.id.exam_name);
                gradeHolder.examTime = (TextView) convertView.findViewById(R.id.exam_time);
                gradeHolder.examNum = (TextView) convertView.findViewById(R.id.exam_num);
                gradeHolder.time = (TextView) convertView.findViewById(R.id.time);
                gradeHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                convertView.setTag(gradeHolder);
                break;
            case TYPE_EXPRESSION:
                convertView = LayoutInflater.from(context).inflate(R.layout.circle_expression_item, null);
                biaoxianHolder = new BiaoxianHolder();
                biaoxianHolder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                biaoxianHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                biaoxianHolder.userIdentity = (TextView) convertView.findViewById(R.id.user_identity);
                biaoxianHolder.contentText = (CollapsibleTextView) convertView.findViewById(R.id.content_text);
                biaoxianHolder.imageGridView = (MyGridView) convertView.findViewById(R.id.imageGridView);
                biaoxianHolder.singleImage = (ClassCircleImageView) convertView.findViewById(R.id.singleImage);
                biaoxianHolder.time = (TextView) convertView.findViewById(R.id.time);
                biaoxianHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                biaoxianHolder.summarizeText = (TextView) convertView.findViewById(R.id.summarize_text);
                biaoxianHolder.beizhuText = (TextView) convertView.findViewById(R.id.beizhu_text);
                biaoxianHolder.quanwenText = (TextView) convertView.findViewById(R.id.quanwen_text);
                biaoxianHolder.stunameText = (TextView) convertView.findViewById(R.id.stuname_text);
                biaoxianHolder.shouqiText = (TextView) convertView.findViewById(R.id.shouqi_text);
                convertView.setTag(biaoxianHolder);
                break;
            default:
                break;

            }
        }else {
            // The cast matches the holder stored at inflation because the recycled row always has
            // the same view type as this position.
            switch (type) {
            case TYPE_NOTICE:
                noticeHolder = (NoticeHolder) convertView.getTag();
                break;
            case TYPE_HOMEWORK:
                homeworkHolder = (HomeworkHolder) convertView.getTag();
                break;
            case TYPE_ELEGANCE:
                fengcaiHolder = (FengcaiHolder) convertView.getTag();
                break;
            case TYPE_GRADE:
                gradeHolder = (GradeHolder) convertView.getTag();
                break;
            case TYPE_EXPRESSION:
                biaoxianHolder = (BiaoxianHolder) convertView.getTag();
                break;
            default:
                break;

            }
        }
        // Each branch fills only the widgets its holder owns; common header, time and delete link
        // come from initCommonWidget, text and pictures from initContext.
        switch (type) {
        case TYPE_NOTICE:
            // For notices the delete endpoint chosen later is the notice one, because the type
            // passed here is stored in the delete listener.
            initCommonWidget(TYPE_NOTICE, noticeHolder,clazzShare);
            initContext(noticeHolder, clazzShare,true);
            // 初始化声音
            if (!Validators.isEmpty(clazzShare.getVoice()) && clazzShare.getVoiceSecond() != 0) {
                noticeHolder.voiceLayout.setVisibility(View.VISIBLE);
                // The voice row is shown only when both a voice URL and a non-zero length exist; a
                // URL with zero seconds keeps the row hidden.
                noticeHolder.voiceLength.setText(BaseActivity.getStringTimeSecond((clazzShare.getVoiceSecond()), 90, 0));
                initVoiceClick(noticeHolder, clazzShare);
            } else {
                noticeHolder.voiceLayout.setVisibility(View.GONE);
            }
            
            // The poster viewing their own notice never sees the sign-in control, whatever isSign
            // holds.
            if(isTeacherSelf(paramWraper.loginedUser, clazzShare)){
                noticeHolder.signIn.setVisibility(View.GONE);
            }else{
                // 初始化签收状态
                if (clazzShare.getIsSign() == 0) {
                    // When isSign is 0 the control is re-enabled and a fresh click listener is
                    // attached, since the recycled row may have been disabled for a signed notice.
                    noticeHolder.signIn.setEnabled(true);
                    noticeHolder.signIn.setVisibility(View.VISIBLE);
                    noticeHolder.signTxt.setText("确认签收");
                    initSignIn(noticeHolder.signIn, noticeHolder.signTxt, clazzShare);
                    noticeHolder.signTxt.setTextColor(Color.parseColor("#20ABFE"));;
                } else {
                    // A signed notice keeps whatever listener the reused row had, but the control
                    // is disabled so it does not react to clicks.
                    noticeHolder.signIn.setEnabled(false);
                    noticeHolder.signIn.setVisibility(View.VISIBLE);
                    noticeHolder.signTxt.setText("已签收");
                    noticeHolder.signTxt.setTextColor(Color.parseColor("#CCCCCC"));
                }
            }
            // The unread count is visible only to the teacher who posted; the text below is still
            // set for every row, so visibility alone decides whether it shows.
            if (isTeacherSelf(paramWraper.loginedUser, clazzShare)) {
                noticeHolder.unreadTv.setVisibility(View.VISIBLE);
            } else {
                noticeHolder.unreadTv.setVisibility(View.GONE);
            }
            // 初始化未读人数
            if (clazzShare.getUnRead() != 0) {
                // Example: getUnRead() of 3 gives the text "3人未读"; 0 takes the else branch and
                // shows the all-read text.
                noticeHolder.unreadTv.setText(String.valueOf(clazzShare.getUnRead() + "人未读"));
            } else {
                noticeHolder.unreadTv.setText("全部已读");
            }
            // Only the posting teacher can open the notice detail, which receives the group id and
            // this ClazzShare.
            if(isTeacherSelf(paramWraper.loginedUser, clazzShare)){
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent noticeIntent = new Intent(context, CircleNoticeDetailActivity.class);
                        noticeIntent.putExtra("group_id", paramWraper.groupId);
                        noticeIntent.putExtra("clazzShare", clazzShare);
                        context.startActivity(noticeIntent);
                    }
                    
                });
            }else{
                // An empty listener replaces the detail listener a recycled row may still carry
                // from an earlier bind, so other users' taps do nothing.
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });
            }
            
            break;
        case TYPE_HOMEWORK:
            initCommonWidget(TYPE_HOMEWORK, homeworkHolder,clazzShare);
            initContext(homeworkHolder, clazzShare,true);
            // The title is cleared for an empty value because a recycled row would otherwise keep
            // the previous homework's title.
            if (!Validators.isEmpty(clazzShare.getTitle())) {
                homeworkHolder.homeworkTitle.setText(clazzShare.getTitle());
            } else {
                homeworkHolder.homeworkTitle.setText("");
            }
            // 初始化声音
            if (!Validators.isEmpty(clazzShare.getVoice()) && clazzShare.getVoiceSecond() != 0) {
                // Same voice rule as notices: shown only for a non-empty URL with a non-zero
                // length.
                homeworkHolder.voiceLayout.setVisibility(View.VISIBLE);
                homeworkHolder.voiceLength.setText(BaseActivity.getStringTimeSecond((clazzShare.getVoiceSecond()), 90, 0));
                initWorkVoiceClick(homeworkHolder, clazzShare);
            } else {
                homeworkHolder.voiceLayout.setVisibility(View.GONE);
            }
            break;
        case TYPE_ELEGANCE:
            initCommonWidget(TYPE_ELEGANCE, fengcaiHolder,clazzShare);
            initContext(fengcaiHolder, clazzShare,true);
            // Every elegance row opens the detail screen, with the group id and this ClazzShare as
            // extras.
            convertView.setOnClickListener(new NoDoubleClickListener(){
                public void onNoDoubleClick(View v) {
                    Intent eleganceIntent = new Intent(context,CircleEleganceDetailActivity.class);
                    eleganceIntent.putExtra("group_id", paramWraper.groupId);
                    eleganceIntent.putExtra("clazzShare", clazzShare);
                    context.startActivity(eleganceIntent);
                }
            });
            // Praise and comment counts are bound after the row listener so the praise button
            // handles its own taps.
            initPraiseComment(fengcaiHolder, clazzShare);
            break;
        case TYPE_EXPRESSION:
            initCommonWidget(TYPE_EXPRESSION, biaoxianHolder, clazzShare);
            initContext(biaoxianHolder, clazzShare, false);
            // studentNames is split on the "、" separator; a null value leaves names null and the
            // count at 0.
            String[] names = null;
            if(clazzShare.getStudentNames() != null)
                names = clazzShare.getStudentNames().split("、");
            // Example: "A、B、C" gives three names and a count of 3.
            int studentCount = 0;
            if(!Validators.isEmpty(names))
                studentCount = names.length;
            // Text for the performance type comes from PerformanceTypeEnum, looked up by this
            // item's expressionType value.
            String typeName = PerformanceTypeEnum.valueOf(clazzShare.getExpressionType()).getDescription();
            
            // Integer.parseInt throws NumberFormatException for a null or non-numeric score, which
            // would abort this bind.
            int score = Integer.parseInt(clazzShare.getScore());
            String scoreStr;
            // Only positive scores get a "+" prefix; e.g. 2 becomes "+2" in the first font colour,
            // while 0 and -1 are shown as "0" and "-1" in the second.
            if(score > 0) {
                scoreStr = "<font color='#1ed495'>+" + score + "</font>";
            } else {
                scoreStr = "<font color='#ffa537'>" + score + "</font>";
            }
            // The summary is HTML so the font tag around the score takes effect through
            // Html.fromHtml below.
            String summarize = "对" + studentCount + "个学生进行了" + typeName + scoreStr + "分的点评。";
            biaoxianHolder.summarizeText.setText(Html.fromHtml(summarize));
            if(Validators.isEmpty(clazzShare.getContent())) {
                biaoxianHolder.beizhuText.setVisibility(View.GONE);
            } else {
                biaoxianHolder.beizhuText.setVisibility(View.VISIBLE);
                biaoxianHolder.beizhuText.setText(clazzShare.getContent());
            }
            // The names line is set on every bind, but its visibility is changed only by
            // ShowAndCloseClickListener.
            biaoxianHolder.stunameText.setText("点评给：" + clazzShare.getStudentNames());
            // isShouqiShow lives in the holder, not in the ClazzShare, so the expanded state
            // follows the recycled row rather than the item.
            if(biaoxianHolder.isShouqiShow) {
                biaoxianHolder.quanwenText.setVisibility(View.GONE);
            } else {
                biaoxianHolder.quanwenText.setVisibility(View.VISIBLE);
            }
            // The two listeners toggle the same holder in opposite directions; new instances are
            // attached on each bind so they point at this row's holder.
            biaoxianHolder.quanwenText.setOnClickListener(new ShowAndCloseClickListener(biaoxianHolder, true));
            biaoxianHolder.shouqiText.setOnClickListener(new ShowAndCloseClickListener(biaoxianHolder, false));
            break;
        case TYPE_GRADE:
            initCommonWidget(TYPE_GRADE, gradeHolder, clazzShare);
            // A msgState of 0 shows the msgState label and removes the grade click, also marking
            // the row not clickable; any other value hides the label and links to the grade page.
            if(clazzShare.getMsgState() == 0){
                gradeHolder.msgState.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            }else{
                gradeHolder.msgState.setVisibility(View.GONE);
                // The listener is replaced on every bind so a recycled grade row never keeps a
                // link for an earlier ClazzShare.
                gotoGradePrase(convertView, clazzShare);
            }
            if(!Validators.isEmpty(clazzShare.getTitle())){
                gradeHolder.examName.setText(clazzShare.getTitle());
            }else{
                gradeHolder.examName.setText("");
            }
            // An exam time of 0 is treated as missing and clears the text; any other value is
            // formatted by DateUtils.
            if(clazzShare.getExamTime() != 0l){
                gradeHolder.examTime.setText("考试时间：" + DateUtils.getExamDateString(clazzShare.getExamTime()));
            }else{
                gradeHolder.examTime.setText("");
            }
            // Only positive counts are shown; 0 or negative clears the field, e.g. 30 gives
            // "考试人数：30人".
            if(clazzShare.getExamNum() > 0){
                gradeHolder.examNum.setText("考试人数：" + String.valueOf(clazzShare.getExamNum()) + "人");
            }else{
                gradeHolder.examNum.setText("");
            }
            break;
        default:
            break;

        }
        return convertView;

    }

    /**
     * Binds the grade-row tap so the web page opens with a valid access token, reusing a stored
     * one when possible.
     */
    private void gotoGradePrase(View convertView,final ClazzShare clazzShare){
        convertView.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                // The stored token is used only when its stored time is not earlier than now and
                // the token string is non-empty; otherwise a new AccessTokenTask runs first.
                if(noticeDB.getLongValue("wechat_access_token_time") >= System.currentTimeMillis() && !Validators.isEmpty(noticeDB.getStringValue("wechat_access_token", ""))){
                    gotoGradePraseWebView(clazzShare);
                }else{
                    // The page is opened from the task's callback, and gotoGradePraseWebView reads
                    // the token from noticeDB again, so it uses whatever value is stored by then.
                    AccessTokenTask accessTokenTask = new AccessTokenTask(context, paramWraper.loginedUser);
                    accessTokenTask.getAccessToken(new AccessTokenTask.DoCallBack() {
                        public void doCallBack() {
                            gotoGradePraseWebView(clazzShare);
                        }
                    });
                }
                
            }
        });
    }
    
    /**
     * Builds the grade summary URL from the WeChat base URL and opens it in the common web view
     * screen.
     */
    private void gotoGradePraseWebView(ClazzShare clazzShare){
        String accessToken = noticeDB.getStringValue("wechat_access_token");
        // Example: a base of "X" yields "X/examscore/summary.htm", to which
        // HttpUtils.getLdParamsUrl adds the four parameters.
        String url = paramWraper.loginedUser.getWebsiteConfig().getWeixinUrl() + "/examscore/summary.htm";
        HashMap<String,Object> paramsMap = new HashMap<String,Object>();
        paramsMap.put("mId", clazzShare.getShareId());
        // pid and pType come from the adapter's clazz, while mId comes from the tapped item.
        paramsMap.put("pid", clazz.getPId());
        paramsMap.put("pType", clazz.getUserType());
        paramsMap.put("accessToken", accessToken);
        String resultUrl = HttpUtils.getLdParamsUrl(url, paramsMap);
        CommonWebViewActivity.showWebViewPageByUrl(context, resultUrl, null, true, false,false);
    }
    /**
     * Fills the praise and comment buttons from the item's counts and flags and wires the praise
     * tap.
     */
    private void initPraiseComment(final FengcaiHolder fengcaiHolder,final ClazzShare clazzShare){
        // Both branches render the count; zero is written explicitly as "0".
        if(clazzShare.getZanNum() !=0){
            fengcaiHolder.btnPraise.setText(String.valueOf(clazzShare.getZanNum()));
        }else{
            fengcaiHolder.btnPraise.setText(String.valueOf(0));
        }
        // The comment count appears only when allowComment is 1; any other value hides the button.
        if(clazzShare.getAllowComment() == 1){
        if(clazzShare.getCommentNum() != 0){
            fengcaiHolder.btnComment.setVisibility(View.VISIBLE);
            fengcaiHolder.btnComment.setText(String.valueOf(clazzShare.getCommentNum()));
        }else{
            fengcaiHolder.btnComment.setVisibility(View.VISIBLE);
            fengcaiHolder.btnComment.setText(String.valueOf(0));
        }
        }else{
            fengcaiHolder.btnComment.setVisibility(View.GONE);
        }
        // isZan of 1 picks the pressed icon, any other value the normal icon.
        if(clazzShare.getIsZan() == 1){
            Drawable nav_up=ContextCompat.getDrawable(context, R.drawable.icon_bjq_dz_press);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set from its
            // minimum size first; without this the icon would have empty bounds and not show.
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
            fengcaiHolder.btnPraise.setCompoundDrawables(nav_up,null,null,null);
        }else{
            Drawable nav_up=ContextCompat.getDrawable(context, R.drawable.icon_bjq_dz);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
            fengcaiHolder.btnPraise.setCompoundDrawables(nav_up,null,null,null);
        }
        // Without a network connection only a toast appears and no request is sent.
        fengcaiHolder.btnPraise.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {
                if(!ContextUtils.hasNetwork(context)){
                    ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
                }else{
                   // The button is disabled until the task's success or failure callback
                   // re-enables it, blocking a second request for the same tap sequence.
                   fengcaiHolder.btnPraise.setEnabled(false);
                   praiseTask(clazzShare, fengcaiHolder);
                }
            }  
          });
    }
    /**
     * @Description : 添加点赞任务
     */
    private void praiseTask(final ClazzShare clazzShare,final FengcaiHolder fengcaiHolder) {
        // Sends a like or unlike for the item; the request type depends on the current isZan, and
        // the UI is updated only after the server replies.
        BaseHttpTask praiseShareTask = new BaseHttpTask(context, false);
        praiseShareTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                fengcaiHolder.btnPraise.setEnabled(true);
                // The branch reads isZan before sendPraiseBroadCast flips it; e.g. isZan 0 with
                // zanNum 5 shows the pressed icon and 6.
                if(clazzShare.getIsZan() == 0){
                    Drawable nav_up=ContextCompat.getDrawable(context, R.drawable.icon_bjq_dz_press);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
                    fengcaiHolder.btnPraise.setCompoundDrawables(nav_up,null,null,null);
                    fengcaiHolder.btnPraise.setText(String.valueOf(clazzShare.getZanNum() + 1));
                }else{
                    Drawable nav_up=ContextCompat.getDrawable(context, R.drawable.icon_bjq_dz);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
                    fengcaiHolder.btnPraise.setCompoundDrawables(nav_up,null,null,null);
                    fengcaiHolder.btnPraise.setText(String.valueOf(clazzShare.getZanNum() - 1));
                }
                // changePraise receives the ClazzShare before its fields are flipped by the next
                // call, so this order matters to anything the DAO reads from it.
                clazzShareDao.changePraise(clazzShare);
                sendPraiseBroadCast(clazzShare);
            }

        });
        // On failure the button becomes usable again and the server message is shown; the item's
        // praise fields stay unchanged.
        praiseShareTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                fengcaiHolder.btnPraise.setEnabled(true);
                ToastUtils.displayTextShort(context, result.getMessage());
            }
        });
        // The raw JSON object is passed through unchanged as the task's data result.
        praiseShareTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return jsonObject;
            }

        });

        // Same endpoint for both like and unlike; the "type" parameter tells them apart.
        String httpUrl = paramWraper.loginedUser.getWebsiteConfig().getMpUrl() + "/message/addLike.htm";
        Params param1 = new Params(httpUrl);

        HashMap<String, Object> paramsMap = new HashMap<String,Object>();

        paramsMap.put("pid", clazzShare.getpId());
        paramsMap.put("receiveId", clazzShare.getId());
        // type 1 is sent when the item is not yet liked (isZan 0) and 0 when it is, so each tap
        // requests the opposite of the current state.
        paramsMap.put("type", clazzShare.getIsZan() == 0 ? 1 : 0);
        
        Params param2 = new Params(paramsMap);
        // The first Params carries the URL and the second the form fields; the task receives them
        // in this order.
        praiseShareTask.execute(param1, param2);
    }
    /**
     * 切换点赞状态并发送刷新广播
     */
    private void sendPraiseBroadCast(ClazzShare clazzShare){
        // Mutates the shared ClazzShare before broadcasting it, so both this list's item and any
        // receiver see the toggled state.
        Intent praiseIntent = new Intent(Constants.CLAZZ_SHARE_PRAISE_AND_COMMENT_UPDATE);
        // isZan is flipped first; the count below is then derived from the new value.
        clazzShare.setIsZan(clazzShare.getIsZan() == 0 ? 1 : 0);
        // Example: isZan goes from 0 to 1 and zanNum 5 becomes 6; from 1 to 0 it becomes 4.
        clazzShare.setZanNum(clazzShare.getIsZan() == 0 ? clazzShare.getZanNum() - 1 : clazzShare.getZanNum() + 1);
        praiseIntent.putExtra("clazzShare", clazzShare);
        context.sendBroadcast(praiseIntent);
    }
    /**
     * @Description : 初始化班级通知是否签收
     */
    private void initSignIn(final LinearLayout signIn, final TextView signTxt, final ClazzShare clazzShare) {
        // Each tap sends a new sign-in request; the control is disabled only after success.
        signIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signIn(signIn, signTxt, clazzShare);
            }
        });

    }

    /**
     * @Description : 初始化播放语音
     */
    private void initVoiceClick(final NoticeHolder holder, final ClazzShare clazzShare) {
        // Plays the notice voice URL, passing the row's button to the shared media player model.
        holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mediaPlayerModel.playVoiceByUrl(context, clazzShare.getVoice(), holder.voiceBtn);
            }
        });
    }

    /**
     * @Description : 初始化播放作业语音
     */
    private void initWorkVoiceClick(final HomeworkHolder holder, final ClazzShare clazzShare) {
        // Same behaviour as initVoiceClick, but typed for the homework holder.
        holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mediaPlayerModel.playVoiceByUrl(context, clazzShare.getVoice(), holder.voiceBtn);
            }
        });
    }

    /**
     * @Description : 班级通知签收
     */
    private void signIn(final LinearLayout signIn, final TextView signTxt, final ClazzShare clazzShare) {
        // 签收
        BaseHttpTask commitClassNoticeTask = new BaseHttpTask(context, true);
        // Success writes the sign-in to the DAO and switches the control to its disabled, signed
        // appearance.
        commitClassNoticeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
               // Only the DAO is updated here; the ClazzShare's own isSign field is not set by
               // this code.
               clazzShareDao.changeSignIn(clazzShare);
               signIn.setEnabled(false);
               signTxt.setText("已签收");
               signTxt.setTextColor(Color.parseColor("#CCCCCC"));
            }

        });
        // On failure the control is enabled with its original label and the server message is
        // shown.
        commitClassNoticeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                signIn.setEnabled(true);
                signTxt.setText("确认签收");
                ToastUtils.displayTextShort(context, result.getMessage());
            }
        });
        commitClassNoticeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return jsonObject;
            }

        });

        // Sends the class id, share id, poster id and poster user type to the sign endpoint.
        String httpUrl = paramWraper.loginedUser.getWebsiteConfig().getMpUrl() + "/message/signNotice.htm";
        Params param1 = new Params(httpUrl);

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();

        paramsMap.put("cId", clazzShare.getClassId());
        paramsMap.put("mId", clazzShare.getShareId());
        paramsMap.put("pId", clazzShare.getpId());
        paramsMap.put("pType", clazzShare.getUserType());
        Params param2 = new Params(paramsMap);

        commitClassNoticeTask.execute(param1, param2);

    }

    /**
     * @Description : 初始化用户头像，姓名，发布时间
     */
    private void initCommonWidget(final int type, Holder holder, final ClazzShare clazzShare) {
        // 加载头像
        if (!Validators.isEmpty(clazzShare.getFromIcon())) {
            // A non-empty icon URL is loaded with rounded corners; otherwise the default avatar
            // replaces any image left from a recycled row.
            GlideUtil.getInstance().loadCornerImage(context, holder.userIcon, clazzShare.getFromIcon(), true, 4.0F);
        } else {
            holder.userIcon.setImageResource(R.drawable.img_list_user_70_default);
        }

        // 加载姓名
        if (!Validators.isEmpty(clazzShare.getFromName())) {
            // An empty name hides the view instead of showing blank space.
            holder.userName.setVisibility(View.VISIBLE);
            holder.userName.setText(clazzShare.getFromName());
        } else {
            holder.userName.setVisibility(View.GONE);
        }

        // 加载身份
        if (!Validators.isEmpty(clazzShare.getFromRole())) {
            holder.userIdentity.setVisibility(View.VISIBLE);
            // Only the role "班主任" gets the blue background and is shown as is; any other role gets
            // the gray style with "老师" appended.
            if ("班主任".equals(clazzShare.getFromRole())) {
                holder.userIdentity.setBackgroundResource(R.drawable.bg_user_identity_blue);
                holder.userIdentity.setTextColor(Color.parseColor("#20ABFE"));
                holder.userIdentity.setText(clazzShare.getFromRole());
            } else {
                holder.userIdentity.setBackgroundResource(R.drawable.bg_user_identity_gray);
                holder.userIdentity.setTextColor(Color.parseColor("#999999"));
                holder.userIdentity.setText(clazzShare.getFromRole() + "老师");
            }
        } else {
            holder.userIdentity.setVisibility(View.GONE);
        }

        // 发布时间
        if (clazzShare.getCreationTime() != 0) {
            // A creation time of 0 clears the text; otherwise DateUtils formats it.
            holder.time.setText(DateUtils.getClassDateString(clazzShare.getCreationTime()));
        } else {
            holder.time.setText("");
        }
        
        // With no class, delete visibility and its listener are left as they were, including any
        // state from a recycled row.
        if(clazz != null){
            // Delete is shown when the viewer is the posting teacher, or when the post came from a
            // teacher whose pId equals the class manager pid; all other cases hide it.
            if(!isTeacherSelf(paramWraper.loginedUser, clazzShare) && !(clazzShare.getpId() == clazz.getManagerPid() && clazzShare.getUserType()==UserType.TEACHER.getValue())){
                holder.deleteText.setVisibility(View.GONE);
            }else{
                holder.deleteText.setVisibility(View.VISIBLE);
                // The listener captures the row type so deleteItem picks the matching endpoint.
                holder.deleteText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The cast requires the context to be an Activity; the confirm action
                        // deletes and closes, cancel only closes.
                        AlterDialogUtils2.show((Activity) context, new AlterDialogUtils2.OkOnclickListner() {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                // The request is started before the dialog closes; the row stays
                                // in the list until a delete broadcast is handled elsewhere.
                                deleteItem(clazzShare,type);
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
            }
        }
        
    }

    /**
     * 初始化文本内容与图片
     *
     * @param isNeedContent 是否需要文本内容
     */
    private void initContext(final Holder holder, final ClazzShare clazzShare, boolean isNeedContent) {
        // 文本内容
        if(isNeedContent) {
            // When isNeedContent is false the content view is left untouched, as for performance
            // rows, which show their text in other views.
            String words = clazzShare.getContent();
            // Empty content hides the view; the else branch does not set it visible again.
            if (Validators.isEmpty(words)) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                // Adds 3 dp of extra line spacing, converted to pixels through the Activity.
                holder.contentText.getmText().setLineSpacing(DisplayUtils.getPxByDp((Activity) context, 3), 1.0f);
                // The flag is keyed "classCircle_" plus the share id and defaults to true, which
                // maps to state 2; a stored false maps to state 1.
                boolean isShowAll = noticeDB.getBooleanValue("classCircle_" + clazzShare.getShareId(), true);
                if (isShowAll) {
                    holder.contentText.setmState(2);
                } else {
                    holder.contentText.setmState(1);
                }
                // The callback saves the new state under the same key so the choice survives
                // rebinding and reopening, e.g. state 1 stores false.
                holder.contentText.setChangeStateCallBack(new CollapsibleTextView.changeState() {

                    @Override
                    public void changeFlag(View v) {
                        // States other than 1 and 2 write nothing.
                        if (holder.contentText.getmState() == 1) {
                            noticeDB.setBooleanValue("classCircle_" + clazzShare.getShareId(), false);
                        } else if (holder.contentText.getmState() == 2) {
                            noticeDB.setBooleanValue("classCircle_" + clazzShare.getShareId(), true);
                        }
                    }

                });
                // The text is set after the state and callback so the view already knows its state
                // when it lays out the content.
                holder.contentText.setText(words);
            }
        }
        // Image mode and stored picture size are applied on every bind, whether or not a single
        // image is shown.
        holder.singleImage.setImageMode(1, clazzShare.getPicSize());
        // 加载照片
        JSONArray array = JSONArray.parseArray(clazzShare.getPicture());

        // The picture field is parsed as a JSON array of path strings; null or an empty array
        // hides both the single image and the grid.
        if (!Validators.isEmpty(array)) {
            List<String> imagePath = JSONObject.parseArray(array.toJSONString(),String.class);
            // Exactly one picture uses the single image view; two or more use the grid.
            if (imagePath.size() == 1) {
                holder.singleImage.setVisibility(View.VISIBLE);
                holder.imageGridView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams pic_lp = (RelativeLayout.LayoutParams) holder.singleImage
                        .getLayoutParams();
                // The "l" variant of the path is both loaded and passed to the image viewer.
                final String imagePathMiddle = ImageUtils.getImageForType(imagePath.get(0), "l");
                // Paths without "http" open the viewer with mode 3, others with mode 2; loading is
                // the same in both branches.
                if(imagePath.get(0).indexOf("http") == -1){
                    GlideUtil.getInstance().loadImage(context, holder.singleImage, imagePathMiddle);
                    holder.singleImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            ActivityHelper.gotoViewImageActivity(context, 3, 0, imagePathMiddle);
                        }

                    });
                }else{
                    GlideUtil.getInstance().loadImage(context, holder.singleImage, imagePathMiddle);
                    holder.singleImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            ActivityHelper.gotoViewImageActivity(context, 2, 0, imagePathMiddle);
                        }

                    });
                }

            } else {
                holder.singleImage.setVisibility(View.GONE);
                holder.imageGridView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageGridView
                        .getLayoutParams();
                // A new GridImageAdapter is created for each bind, holding this item's picture
                // list.
                GridImageAdapter gridAdapter = new GridImageAdapter(context, clazzShare, imagePath);
                holder.imageGridView.setAdapter(gridAdapter);
                // Grid size is derived from one cell's pixel size, with 5 px spacing per cell
                // added.
                int singleImagePx = (int) context.getResources().getDimension(R.dimen.classCircleImages);
                // Four pictures get a 2 x 2 grid; e.g. a 100 px cell gives a 210 x 210 grid.
                if (imagePath.size() == 4) {
                    holder.imageGridView.setNumColumns(2);
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.imageGridView
                            .getLayoutParams();
                    lp1.width = singleImagePx * 2 + 10;
                    lp1.height = singleImagePx * 2 + 10;
                    holder.imageGridView.setLayoutParams(lp1);
                } else {
                    // Every other count of two or more uses three columns and a square box sized
                    // for three rows; e.g. 100 px gives 315 x 315 even for two pictures.
                    holder.imageGridView.setNumColumns(3);
                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.imageGridView
                            .getLayoutParams();
                    lp2.width = singleImagePx * 3 + 15;
                    lp2.height = singleImagePx * 3 + 15;
                    holder.imageGridView.setLayoutParams(lp2);
                }
            }
        } else {
            // Both image views are hidden so a recycled row shows no pictures from an earlier
            // item.
            holder.singleImage.setVisibility(View.GONE);
            holder.imageGridView.setVisibility(View.GONE);
        }
    }

    /**
     * 判断是否是老师本人
     */
    public boolean isTeacherSelf(LoginedUser loginedUser, ClazzShare clazzShare) {
        // True only when the poster id equals the viewer's id and the viewer's user type is
        // teacher; a parent with the same id gets false.
        boolean result = loginedUser.getLdUserId() == clazzShare.getFromId()
                && UserType.TEACHER.getValue() == loginedUser.getUserType().getValue();
        return result;
    }


    /**
     * Deletes an entry on the server with the endpoint chosen by its row type and announces the
     * deletion by broadcast on success.
     */
    private void deleteItem(final ClazzShare clazzShare,int type){
        // No data callback is set for this task, unlike praise and sign-in.
        BaseHttpTask deleteShareTask = new BaseHttpTask(context, false);
        deleteShareTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // The adapter's list is not changed here; removing the row is left to receivers of
                // the broadcast.
                sendDeleteBroadCast(clazzShare);
            }

        });

        deleteShareTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(context, result.getMessage());
            }
        });

        String httpUrl = paramWraper.loginedUser.getWebsiteConfig().getMpUrl();
        // Each handled type appends its own path to the MP base URL; other types keep the bare
        // base URL.
        switch (type) {
            case TYPE_NOTICE:
                httpUrl+= "/message/deleteNotice.htm";
                break;
            case TYPE_HOMEWORK:
                httpUrl+= "/message/deleteHomework.htm";
                break;
            case TYPE_ELEGANCE:
                httpUrl+= "/message/deleteClassscene.htm";
                break;
            case TYPE_EXPRESSION:
                httpUrl+= "/message/delPerformance.htm";
                break;
            case TYPE_GRADE:
                httpUrl+= "/message/removeExamScore.htm";
                break;
        }
        Params param1 = new Params(httpUrl);

        HashMap<String, Object> paramsMap = new HashMap<String,Object>();

        // Same three identifiers for every type: class id, share id and poster id.
        paramsMap.put("cId", clazzShare.getClassId());
        paramsMap.put("mId", clazzShare.getShareId());
        paramsMap.put("pId", clazzShare.getpId());
        
        Params param2 = new Params(paramsMap);

        deleteShareTask.execute(param1, param2);
    }

    private void sendDeleteBroadCast(ClazzShare clazzShare){
        // Carries the deleted ClazzShare under the "clazzShare" key for receivers of
        // CLAZZ_SHARE_DELETE.
        Intent deleteIntent = new Intent(Constants.CLAZZ_SHARE_DELETE);
        deleteIntent.putExtra("clazzShare", clazzShare);
        context.sendBroadcast(deleteIntent);
    }
    /**
     * Widgets shared by every row type, filled by initCommonWidget and initContext; the subclasses
     * add per-type views.
     */
    private static class Holder {
        /**
         * 用户头像
         */
        ImageView userIcon;
        /**
         * 用户姓名
         */
        TextView userName;
        /**
         * 用户身份
         */
        TextView userIdentity;
        /**
         * 文本内容
         */
        CollapsibleTextView contentText;
        /**
         * 图片内容
         */
        MyGridView imageGridView;
        /**
         * 显示一张图片
         */
        ClassCircleImageView singleImage;
        /**
         * 发布时间
         */
        TextView time;
        /**
         * 删除按钮
         */
        TextView deleteText;

    }

    /**
     * 通知
     */
    private static class NoticeHolder extends Holder {
        /**
         * 未读数
         */
        TextView unreadTv;

        /**
         * 声音
         */
        LinearLayout voiceLayout;
        /**
         * voiceBtn is handed to the media player on each play; voiceLength shows the formatted
         * seconds.
         */
        ImageButton voiceBtn;
        TextView voiceLength;

        /**
         * 签收文本
         */
        LinearLayout signIn;
        /**
         * Label inside the sign-in control, whose text and colour switch between the unsigned and
         * signed states.
         */
        TextView signTxt;
    }

    /**
     * 作业
     */
    private static class HomeworkHolder extends Holder {
        /**
         * 作业标题
         */
        TextView homeworkTitle;

        /**
         * 声音
         */
        LinearLayout voiceLayout;
        /**
         * Same roles as the notice voice widgets, used by initWorkVoiceClick.
         */
        ImageButton voiceBtn;
        TextView voiceLength;
    }

    /**
     * 风采
     */
    private static class FengcaiHolder extends Holder {
        /**
         * btnPraise shows the like count and icon and is disabled while a praise request runs;
         * btnComment shows the comment count.
         */
        TextView btnPraise;
        TextView btnComment;
    }

    /**
     * 考试成绩
     */
    private static class GradeHolder extends Holder {
        /**
         * msgState is shown when the item's msgState is 0; the other three hold exam title, time
         * and count.
         */
        TextView msgState;
        TextView  examName;
        TextView examTime;
        TextView  examNum;
    }

    /**
     * 表现点评
     */
    private static class BiaoxianHolder extends Holder {
        /**
         * Set only by ShowAndCloseClickListener and read by getView to decide quanwenText
         * visibility on rebind.
         */
        boolean isShouqiShow = false;
        TextView summarizeText;
        TextView beizhuText;
        TextView stunameText;
        TextView quanwenText;
        TextView shouqiText;
    }

    /**
     * One class serves both links of a performance row: the instance built with true expands the
     * names, the one built with false collapses them.
     */
    private class ShowAndCloseClickListener extends NoDoubleClickListener {
        BiaoxianHolder biaoxianHolder;
        boolean isShowNames;
        /**
         * Keeps the holder, not the item, so the toggle acts on whichever row the holder belongs
         * to.
         */
        public ShowAndCloseClickListener(BiaoxianHolder biaoxianHolder, boolean isShowNames) {
            this.biaoxianHolder = biaoxianHolder;
            this.isShowNames = isShowNames;
        }
        public void onNoDoubleClick(View v) {
            // Showing names swaps quanwenText for shouqiText and reveals the name line; the else
            // branch reverses all three and clears the flag.
            if(isShowNames) {
                biaoxianHolder.shouqiText.setVisibility(View.VISIBLE);
                biaoxianHolder.quanwenText.setVisibility(View.GONE);
                biaoxianHolder.stunameText.setVisibility(View.VISIBLE);
                biaoxianHolder.isShouqiShow = true;
            } else {
                biaoxianHolder.quanwenText.setVisibility(View.VISIBLE);
                biaoxianHolder.shouqiText.setVisibility(View.GONE);
                biaoxianHolder.stunameText.setVisibility(View.GONE);
                biaoxianHolder.isShouqiShow = false;
            }
        }
    }

    /**
     * ListView keeps a separate recycle pool per type, so this count must exceed every value
     * getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        // The count comes from ClassCircleItem so it stays in step with the cache types items
        // report.
        return ClassCircleItem.getCacheTypeCount();
    }

    /**
     * Reads the cached type straight from the item; getView switches on the result, so it must
     * match a TYPE_ constant.
     */
    @Override
    public int getItemViewType(int position) {
        // No bounds check; the ListView only asks for positions below getCount.
        ClassCircleItem classCircleItem = classCircleItemList.get(position);
        return classCircleItem.getCacheType();
    }

}
