/*
 * Lets the logged-in user post a performance comment with a type, a bonus or a deduction of one to
 * five points, optional text and up to four pictures. The comment goes either to one student
 * passed in the intent or to students picked from a grid of the class. onCreate loads the class,
 * its student members and the optional single student from the local DAOs, then builds the title,
 * radio groups, student grid, word counter and picture grid, and registers two broadcast
 * receivers. The form lives in shared fields (perType, status, score, selectedStudntIds,
 * isSelectAll, selectedImageUrlList) that the listeners write and uploadExpression packs into an
 * Intent for ClazzShareService. Pictures arrive through onActivityResult after permission requests
 * routed through onRequestPermissionsResult, and the send outcome arrives as broadcasts that close
 * the screen, reset the form or signal the base handler.
 */
package com.velvotro.landing.activity.classcircle;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.album.TempAlbumResource;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.ClazzAlbumAdapter;
import com.velvotro.landing.adapter.createclassadapter.StudentGridAdapter;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.PerformanceTypeEnum;
import com.velvotro.landing.enums.ShareTypeEnum;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.helper.ImageItem;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.service.classcircle.ClazzShareService;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.ImageContextUtils;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.PermissionManager;
import com.velvotro.landing.utils.ThreadUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.alterdialog.CommonDialogUtils;
import com.velvotro.landing.view.EmotionEditText;
import com.velvotro.landing.view.MyGridView;
import com.velvotro.landing.view.NewProgressDialog;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 学生表现点评
 */
public class SendExpressionActivity extends BaseActivity {

    /**
     * Used only as the log tag in the permission callbacks.
     */
    private static final String     TAG                = SendExpressionActivity.class.getSimpleName();

    /** 图片地址*/
    private ArrayList<String>       selectedImageUrlList = new ArrayList<String>();

    /**
     * Once the trimmed comment text reaches this length, the counter views appear; for example, 30
     * characters shows 30 and /50.
     */
    private int                     initShowCount      = 25;                                                          // 超过此值会显示数量控制

    /**
     * Hard limit for the trimmed comment text; longer input is cut back to this many characters in
     * afterTextChanged.
     */
    private int                     maxCount           = 50;                                                         // 最大输入

    /**
     * Gates both the word-count watcher and the picture grid setup in initView; it is only
     * assigned at its declaration here.
     */
    private boolean                 needWordCountTip   = true;

    /**
     * Both DAOs are taken from DBManager when the activity object is constructed, before onCreate
     * runs.
     */
    private ClazzDao                clazzDao           = DBManager.getClazzDao();
    private ClazzMemberDao          clazzMemberDao     = DBManager.getClazzMemberDao();

    /**
     * Read from the intent extra and 0 when absent; a non-null member lookup for it switches the
     * screen into single-student mode.
     */
    private long                    studentId;                                                                        // 学生号
    private LoginedUser             loginedUser;
    private long                    classId;                                                                          // 班级号
    private Clazz                   clazz;
    private ClazzMember             student;

    /**
     * Copied from the loaded class in initData and sent to the service under the current_person_Id
     * key.
     */
    private long                    currentPId;

    /**
     * Created once by initAlbumAdapter and shares selectedImageUrlList with this activity.
     */
    private ClazzAlbumAdapter       albumAdapter;

    /**
     * Holds the picture-source dialog built in showAlbumPopWindow.
     */
    private Dialog                  dialog;

    @InjectView(R.id.returnBtn)
    private RelativeLayout          returnBtn;                                                                 // 返回按钮

    @InjectView(R.id.title)
    private TextView                title;                                                                     // 标题

    @InjectView(R.id.wordCurCountTv)
    private TextView                wordCurCountTv;

    @InjectView(R.id.wordMaxCountTv)
    private TextView                wordMaxCountTv;



    @InjectView(R.id.albumDisplayView)
    private MyGridView              albumDisplayView;                                                                 // 相册

    @InjectView(R.id.commentBtn)
    private Button                  commentBtn;                                                                        // 点评按钮

    @InjectView(R.id.content)
    private EmotionEditText         content;

    @InjectView(R.id.checkAllTView)
    private TextView                checkAllTView;



    @InjectView(R.id.studentGridView)
    private MyGridView              studentGridView;                                                                 // 学生展示

    @InjectView(R.id.selectStuLayout)
    private RelativeLayout          selectStuLayout;

    /**
     * Built in initView over studentMemberList and selectedStudntIds, and told to redraw after
     * every selection change.
     */
    private StudentGridAdapter      studentGridAdapter;

    /**
     * All student members of the class, loaded in initData and shown by the student grid.
     */
    List<ClazzMember>               studentMemberList  = new ArrayList<ClazzMember>();

    /**
     * Ids of every student in the class, in member-list order; its size is the target that the
     * select-all flag is compared against.
     */
    List<Long>                      allStudntIds       = new ArrayList<Long>();
    /**
     * Student ids picked for this comment. The grid adapter reads it, the selection callback and
     * the select-all toggle edit it, and it goes to the service as a Serializable list. In
     * single-student mode it holds just the passed id.
     */
    List<Long>                      selectedStudntIds  = new ArrayList<Long>();

    /**
     * True when every class student is selected; kept in step with selectedStudntIds by comparing
     * sizes, and sent to the service as 1 or 0.
     */
    private boolean                 isSelectAll;                                                                      // 是否全选



    private BroadcastReceiver       sendSuccessReceiver;                                                              // 发送成功的广播
    private BroadcastReceiver       sendFailedReceiver;                                                               // 发送失败的广播



    /**
     * 参评类型
     */
    @InjectView(R.id.expressionTypeGroup)
    private RadioGroup              expressionTypeGroup;
    @InjectView(R.id.zykhbtn)
    private RadioButton             zykhbtn;                      //作业考核
    /**
     * Defaults to the homework type, which matches the radio button checked in initView.
     */
    private int                     perType            = PerformanceTypeEnum.HOMEWORK.getValue(); // 参评类型

    /**
     * 奖励积分
     */
    @InjectView(R.id.bonusPointsGroup)
    private RadioGroup              bonusPointsGroup;
    @InjectView(R.id.jiaYi)
    private RadioButton             jiaYi;
    @InjectView(R.id.jiaEr)
    private RadioButton             jiaEr;
    @InjectView(R.id.jiaSan)
    private RadioButton             jiaSan;
    @InjectView(R.id.jiaSi)
    private RadioButton             jiaSi;
    @InjectView(R.id.jiaWu)
    private RadioButton             jiaWu;

    /**
     * 扣除积分
     */
    @InjectView(R.id.deductPointsGroup)
    private RadioGroup              deductPointsGroup;
    @InjectView(R.id.jianYi)
    private RadioButton             jianYi;
    @InjectView(R.id.jianEr)
    private RadioButton             jianEr;
    @InjectView(R.id.jianSan)
    private RadioButton             jianSan;
    @InjectView(R.id.jianSi)
    private RadioButton             jianSi;
    @InjectView(R.id.jianWu)
    private RadioButton             jianWu;

    /**
     * 状态（1为加分，0为扣分）
     */
    private int status;
    /**
     * 加减积分的分数
     */
    private int score;

    /**
     * 是否全选
     */
    public static final String EXPRESSION_IS_ALL = "expression_is_all";
    /**
     * 已选择过的学生IDs
     */
    public static final String SELECTED_STUDENT_IDS = "selected_student_ids";
    /**
     * 班级ID
     */
    public static final String GROUP_ID = "group_id";

    /**
     * 参评类型
     */
    public static final String EXPRESSION_TYPE = "expression_type";
    /**
     * 点评状态
     */
    public static final String EXPRESSION_STATUS = "expression_status";
    /**
     * 加减积分的分数
     */
    public static final String EXPRESSION_SCORE = "expression_score";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.class_send_expression);

        // Runs before initView so that image paths restored after recreation are already in
        // selectedImageUrlList when the picture grid adapter is built.
        loadIfDestroy(savedInstanceState);

        initData();
        // Without a class nothing else can be built, because initTitle reads its name, so the
        // screen closes. Returning here also skips initReceiver, which is why onDestroy
        // null-checks both receivers.
        if (clazz == null) {
            finish();
            return;
        }
        initTitle();
        initView();
        initReceiver();
    }

    private void initData() {
        this.loginedUser = getLoginedUser();
        // Both ids default to 0 when the extras are missing.
        this.classId = this.getIntent().getLongExtra("classcircle_classid", 0L);
        this.studentId = this.getIntent().getLongExtra("classcircle_studentid", 0L);
        // The class is looked up by the logged-in user's id and user type as well as by class id,
        // so a class not tied to this user yields null.
        this.clazz = clazzDao.getClazzByIds(loginedUser.getLdUserId(), loginedUser.getUserType().getValue(), classId);
        // May be null; a null student is what selects the multi-student mode in initTitle and in
        // the success receiver.
        student = clazzMemberDao.getMemberByIdsAndType(classId, studentId, UserType.STUDENT.getValue());
        if (clazz == null) {
            showToastShort("\u53c2\u6570\u51fa\u9519");
        } else {
            currentPId = clazz.getPId();

            // Replaces the empty list created at declaration; the ids are then copied out so that
            // select-all needs only allStudntIds.
            studentMemberList = clazzMemberDao.getMemberlistByType(classId, UserType.STUDENT.getValue());

            for (ClazzMember cm : studentMemberList) {

                allStudntIds.add(cm.getPid());
            }
        }
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SendExpressionActivity.this.finish();
            }
        });

        // A found student fixes the target, so the selection header and the grid are hidden;
        // otherwise the class name is the title and the grid stays visible.
        if (student != null) {
            title.setText("\u7ed9" + student.getName() + "\u70b9\u8bc4");
            // Preselects the single student so that check() passes without the grid.
            selectedStudntIds.add(studentId);
            selectStuLayout.setVisibility(View.GONE);
            studentGridView.setVisibility(View.GONE);
        } else {
            title.setText(clazz.getClassName());
            studentGridView.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {

        // The label carries no count at first; the selection handlers append the number of picked
        // students in parentheses.
        commentBtn.setText("\u8fdb\u884c\u70b9\u8bc4");
        commentBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                sendExpression();
            }
        });


        // The default is checked before the group listener is attached, so this check does not run
        // the switch below, and perType keeps its field default.
        zykhbtn.setChecked(true);
        expressionTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Maps each type button to its enum value; any other id leaves perType unchanged.
                switch (checkedId) {
                    case R.id.zykhbtn:
                        perType = PerformanceTypeEnum.HOMEWORK.getValue(); // 作业
                        break;
                    case R.id.ktjlbtn:
                        perType = PerformanceTypeEnum.CLASSROOM.getValue(); // 课堂
                        break;
                    case R.id.rckqbtn:
                        perType = PerformanceTypeEnum.SIGNIN.getValue(); // 日常签到
                        break;
                    case R.id.otherbtn:
                        perType = PerformanceTypeEnum.OTHER.getValue(); // 其他
                        break;
                    default:
                        break;
                }
            }
        });

        // Same order as the type group: the first bonus button is checked before its listener
        // exists, so status and score are set by hand to match, a bonus of 1.
        jiaYi.setChecked(true);
        status = 1;
        score = 1;
        // Button position maps to points: index i gives score i + 1, so the third button gives 3.
        List<RadioButton> bonusPointsBtns = new ArrayList<RadioButton>(Arrays.asList(jiaYi, jiaEr, jiaSan, jiaSi, jiaWu));
        initBonusPointsGroupBtns(bonusPointsBtns);
        List<RadioButton> deductPointsBtns = new ArrayList<RadioButton>(Arrays.asList(jianYi, jianEr, jianSan, jianSi, jianWu));
        initDeductPointsGroupBtns(deductPointsBtns);

        studentGridAdapter = new StudentGridAdapter(this, studentMemberList, selectedStudntIds, new StudentGridAdapter.StudentSelectCallBack() {
            @Override
            public void selectOneStudent(long cId) {

                // Toggles one student. remove receives a boxed Long here, so it removes by value,
                // not by index.
                if (!Validators.isEmpty(selectedStudntIds) && selectedStudntIds.contains(cId)) {
                    selectedStudntIds.remove(cId);
                    studentGridAdapter.notifyDataSetChanged(selectedStudntIds);
                    commentBtn.setText("\u8fdb\u884c\u70b9\u8bc4" + " \uff08" + selectedStudntIds.size() + "\u4eba\uff09");
                    // Dropping one student ends the all-selected state; for example, with 3
                    // students all picked, removing one leaves 2, which is not 3, and the flag
                    // turns false.
                    if (isSelectAll && selectedStudntIds.size() != allStudntIds.size()) {
                        isSelectAll = false;
                    }
                } else {
                    selectedStudntIds.add(cId);
                    studentGridAdapter.notifyDataSetChanged(selectedStudntIds);
                    commentBtn.setText("\u8fdb\u884c\u70b9\u8bc4" + " \uff08" + selectedStudntIds.size() + "\u4eba\uff09");
                    // Picking the last unselected student makes the count equal the class size, so
                    // the flag turns true just as if select-all had been tapped.
                    if (!isSelectAll && selectedStudntIds.size() == allStudntIds.size()) {
                        isSelectAll = true;
                    }
                }
            }
        });
        studentGridView.setAdapter(studentGridAdapter);

        checkAllTView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A second tap clears every selection and resets the button label to have no
                // count.
                if (isSelectAll) {
                    selectedStudntIds.clear();
                    studentGridAdapter.notifyDataSetChanged(selectedStudntIds);
                    commentBtn.setText("\u8fdb\u884c\u70b9\u8bc4");
                    isSelectAll = false;
                } else {
                    // The list is cleared first so that ids already picked one by one are not
                    // added twice.
                    selectedStudntIds.clear();
                    selectedStudntIds.addAll(allStudntIds);
                    studentGridAdapter.notifyDataSetChanged(selectedStudntIds);
                    commentBtn.setText("\u8fdb\u884c\u70b9\u8bc4" + " \uff08" + selectedStudntIds.size() + "\u4eba\uff09");
                    isSelectAll = true;
                }

            }
        });

        if (needWordCountTip) {
            content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Measures the trimmed text, so leading and trailing spaces count toward
                    // neither limit.
                    String temp = content.getEditableText().toString().trim();
                    // Over the limit: pasting 60 characters, for example, keeps the first 50 and
                    // moves the cursor to the end. setText fires this watcher again, and that
                    // second pass lands in the branch below and shows 50 and /50.
                    if (temp.length() > maxCount) {
                        wordCurCountTv.setVisibility(View.VISIBLE);
                        wordMaxCountTv.setVisibility(View.VISIBLE);
                        wordCurCountTv.setText("" + maxCount);
                        wordMaxCountTv.setText("/" + maxCount);
                        // 截取
                        temp = temp.substring(0, maxCount);
                        content.setText(temp);
                        content.setSelection(temp.length());
                    } else if (temp.length() >= initShowCount) {
                        wordCurCountTv.setVisibility(View.VISIBLE);
                        wordMaxCountTv.setVisibility(View.VISIBLE);
                        wordCurCountTv.setText("" + temp.length());
                        wordMaxCountTv.setText("/" + maxCount);

                    } else {
                        wordCurCountTv.setVisibility(View.INVISIBLE);
                        wordMaxCountTv.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // The picture grid is set up only inside this gate, after the watcher.
            initAlbumAdapter();
        }
    }

    private void sendExpression() {
        Results results = check();
        // check() always returns an object in the code shown, but a null result is still sent to
        // handler message 1, the same as a failed check.
        if (results == null) {
            this.handler.sendEmptyMessage(1);
            return;
        }

        if (!results.isSuccess()) {
            String msg = results.getMessage();
            // An empty failure message skips the toast but still signals the handler.
            if (!Validators.isEmpty(msg)) {
                showToastShort(msg);
            }
            this.handler.sendEmptyMessage(1);
            return;
        }
        // Only a passing check reaches the service start.
        uploadExpression();
    }

    private Results check() {
        // Checks run in a fixed order and the first failure wins: network, then type and score,
        // then at least one student.
        if (!ContextUtils.isNetworkAvailable(this)) {
            return new Results(false, "\u8bf7\u5148\u8fde\u63a5Wifi\u6216\u8702\u7a9d\u7f51\u7edc");
        }
        // A value of 0 in either field counts as unset; the score listeners only ever write values
        // from 1 to 5.
        if (perType == 0 || score == 0) {
            return new Results(false, "\u8bf7\u9009\u62e9\u70b9\u8bc4\u7684\u7c7b\u578b\u548c\u5206\u503c");
        }
        if (Validators.isEmpty(selectedStudntIds)) {
            return new Results(false, "\u8bf7\u9009\u62e9\u8981\u70b9\u8bc4\u7684\u5b66\u751f");
        }

        return new Results(true, "");
    }

    private void uploadExpression() {

        // Builds the share payload from the untrimmed text. The picture paths are written as a
        // JSON array string only when there is at least one, otherwise the picture stays unset.
        ClazzShare share = new ClazzShare();
        share.setShareType(ShareTypeEnum.EXPRESSION.getValue());
        share.setContent(content.getEditableText().toString());
        if (!Validators.isEmpty(selectedImageUrlList)) {
            share.setPicture(JSONArray.toJSONString(selectedImageUrlList));
        }

        // The activity does not wait for the service; the result comes back through the broadcasts
        // registered in initReceiver. The keys for type, status, score, select-all and ids are
        // this class's public constants.
        Intent intent = new Intent(this, ClazzShareService.class);
        intent.putExtra("classcircle_classid", classId);
        intent.putExtra("current_person_Id", currentPId);
        intent.putExtra("loginedUser", getLoginedUser());
        intent.putExtra("share", share);
        intent.putExtra(SendExpressionActivity.EXPRESSION_TYPE, perType);
        intent.putExtra(SendExpressionActivity.EXPRESSION_STATUS, this.status);
        intent.putExtra(SendExpressionActivity.EXPRESSION_SCORE, score);
        intent.putExtra(SendExpressionActivity.EXPRESSION_IS_ALL, isSelectAll ? 1 : 0);
        // The cast holds because every list assigned to this field in this class is an ArrayList.
        intent.putExtra(SendExpressionActivity.SELECTED_STUDENT_IDS, (Serializable) selectedStudntIds);
        startService(intent);

    }

    // ====奖励积分====
    private void initBonusPointsGroupBtns(final List<RadioButton> bonusPointsBtns) {
        // Each listener captures its own index. Checking a button sets status 1 and a score of
        // index + 1, then clears the deduction group. The deduction listeners then see isChecked
        // false and ignore it, so the values just set survive.
        for (int i = 0; i < bonusPointsBtns.size(); i++) {
            final int finalI = i;
            bonusPointsBtns.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        status = 1;
                        score = finalI + 1;
                        deductPointsGroup.clearCheck(); // 清除其他选项
                    }
                }
            });
        }
    }

    // ====扣除积分====
    private void initDeductPointsGroupBtns(final List<RadioButton> deductPointsBtns) {
        // Mirror of the bonus setup with status 0: the second deduction button gives status 0 and
        // score 2, and the bonus group is cleared.
        for (int i = 0; i < deductPointsBtns.size(); i++) {
            final int finalI = i;
            deductPointsBtns.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        status = 0;
                        score = finalI + 1;
                        bonusPointsGroup.clearCheck(); // 清除其他选项
                    }
                }
            });
        }
    }

    /**
     * Builds the picture grid once, capped at 4 images and sharing selectedImageUrlList with the
     * adapter; later calls only refresh it.
     */
    private void initAlbumAdapter() {
        if (albumAdapter == null) {
            albumAdapter = new ClazzAlbumAdapter(SendExpressionActivity.this, albumDisplayView, selectedImageUrlList, 4, new ClazzAlbumAdapter.AlbumCallBack() {
                @Override
                public void delete(int position) {
                    // Removes by position, then hands the list back to the adapter to redraw.
                    selectedImageUrlList.remove(position);
                    albumAdapter.notifyDataSetChanged(selectedImageUrlList);
                }

                @Override
                public void add(View v) {
                    // 隐藏软键盘
                    final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    // Closes the soft keyboard before the picker opens.
                    if (imm.isActive()) { // 若输入法已激活,关闭输入法
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Request code 3 sends a later grant or denial to onRequestPermissionsResult.
                    boolean hasSDPermission = PermissionManager.requestPermissions(SendExpressionActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    // When the permission is not held, devices below API 23 still open the picker,
                    // because permissions there are granted at install time; newer devices show a
                    // toast and rely on the permission callback.
                    if (hasSDPermission) {
                        showAlbumPopWindow();
                    } else {
                        // 6.0 以下无需运行时权限
                        if (Build.VERSION.SDK_INT < 23) {
                            showAlbumPopWindow();
                        } else {
                            ToastUtils.displayTextShort(SendExpressionActivity.this, "\u6ca1\u6709\u6587\u4ef6\u8bfb\u53d6\u6743\u9650\uff0c\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u76f8\u518c");
                        }
                    }
                }
            });
            albumDisplayView.setAdapter(albumAdapter);
        } else {
            albumAdapter.notifyDataSetChanged(selectedImageUrlList);
        }
    }

    private void showAlbumPopWindow() {
        // The first listener takes a photo and the second picks from the gallery; their results
        // come back under request codes 2 and 1.
        dialog = initPicSelectPopupWindow("", new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Camera permission uses request code 4; the camera itself is launched
                        // with request code 2, which onActivityResult handles.
                        boolean hasCamera = PermissionManager.requestPermissions(SendExpressionActivity.this, new String[]{Manifest.permission.CAMERA}, 4);
                        if (hasCamera) {
                            ImageContextUtils.getImageFromCamera(SendExpressionActivity.this, 2);
                        } else {
                            // 6.0 以下无需运行时权限
                            if (Build.VERSION.SDK_INT < 23) {
                                ImageContextUtils.getImageFromCamera(SendExpressionActivity.this, 2);
                            } else {
                                ToastUtils.displayTextShort(SendExpressionActivity.this, "\u6ca1\u6709\u6444\u50cf\u5934\u6743\u9650\uff0c\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u62cd\u7167");
                            }
                        }
                    }
                },
                new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Only the free slots may be picked: with 1 image already chosen, at most
                        // 3 more are allowed.
                        int limitSelect = 4 - selectedImageUrlList.size();
                        ImageContextUtils.getMediaStoreImageForMulti(SendExpressionActivity.this, 1, limitSelect);
                    }
                });
        dialog.show();
    }

    private void initReceiver() {

        // 动态注册一个广播接收器
        sendSuccessReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 发送成功
                if (student != null) {
                    SendExpressionActivity.this.finish();
                } else {
                    // In single-student mode a successful send just closes the screen; otherwise a
                    // dialog offers to comment again or to finish.
                    CommonDialogUtils.show(
                            SendExpressionActivity.this, false, "\u60a8\u8981\u7ee7\u7eed\u5bf9\u5b66\u751f\u8fdb\u884c\u70b9\u8bc4\u5417\uff1f",
                            Color.parseColor("#333333"), null, "\u7ee7\u7eed\u70b9\u8bc4", Color.parseColor("#108EE9"),
                            new CommonDialogUtils.OkOnclickListner() {
                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) {
                                    // Resets the form to its starting state: homework type, a
                                    // bonus of 1, no students, empty text, no pictures, and an
                                    // enabled button without a count. perType, status and score
                                    // are also written directly, since setChecked on an already
                                    // checked button fires no listener.
                                    dialog.dismiss(); //消除
                                    {
                                        //还原参评类型
                                        zykhbtn.setChecked(true);
                                        perType = PerformanceTypeEnum.HOMEWORK.getValue(); // 作业

                                        //清空奖励积分
                                        jiaYi.setChecked(true);
                                        status = 1;
                                        score = 1;

                                        //清空选择的学生
                                        selectedStudntIds = new ArrayList<>();
                                        isSelectAll = false;
                                        // Fresh lists replace the old ones and are passed to the
                                        // adapters so that they redraw empty.
                                        studentGridAdapter.notifyDataSetChanged(selectedStudntIds);

                                        //清空输入的评语
                                        content.setText("");

                                        //清空图片
                                        selectedImageUrlList = new ArrayList<String>();
                                        albumAdapter.notifyDataSetChanged(selectedImageUrlList);

                                        //初始化界面
                                        commentBtn.setText("\u8fdb\u884c\u70b9\u8bc4");
                                        commentBtn.setEnabled(true);
                                    }
                                }
                            }, "\u7ed3\u675f", Color.parseColor("#999999"), new CommonDialogUtils.CancelOnclickListner() {
                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) {
                                    // Opens the class circle screen for this class, passing the id
                                    // under GROUP_ID, and closes this one.
                                    dialog.dismiss(); //消除
                                    //进入班级圈
                                    Intent i = new Intent(SendExpressionActivity.this, ClassCircleActivity.class);
                                    i.putExtra(SendExpressionActivity.GROUP_ID, classId);
                                    startActivity(i);
                                    SendExpressionActivity.this.finish();
                                }
                            }, "", null, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                }
            }
        };
        // Stays registered for the activity's whole life and is removed in onDestroy; the action
        // constants are shared with the sender of the result.
        this.registerReceiver(sendSuccessReceiver,
                new IntentFilter(Constants.CLAZZ_WRITE_NOTICE_SUCCESS));

        sendFailedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A failed send reuses handler message 1, the same one sent for a failed check.
                SendExpressionActivity.this.handler.sendEmptyMessage(1);
            }
        };

        this.registerReceiver(sendFailedReceiver, new IntentFilter(Constants.CLAZZ_WRITE_NOTICE_FAILED));
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK, such as a cancelled camera or picker, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                //拍照
                String imagePath = this.getPreferenceModel().getString("take.pic.temp.url", null);
                if (Validators.isEmpty(imagePath)) {
                    LogUtils.error("error.out", "\u62cd\u7167\u8fd4\u56de\u7684\u7ed3\u679cresult\u662fnull");
                    return;
                }
                // Registers the captured photo with the media store before a compressed copy is
                // made.
                MediaScannerConnection.scanFile(this, new String[]{imagePath}, null, null);

                try {
                    // The compressed copy gets a fresh UUID-based file name, and that copy's path,
                    // not the original's, is what gets uploaded. Any failure is logged and the
                    // image is skipped.
                    String newImagePath = FileUtils.getImageFileName(UUIDUtils.createId());
                    ImageUtils.compressImage(this, imagePath, newImagePath);
                    selectedImageUrlList.add(newImagePath);
                    albumAdapter.notifyDataSetChanged();
                }catch (Throwable e){
                    LogUtils.error("error.out", e.getMessage(), e);
                }

            } else if (requestCode == 1) {
                // Gallery results are compressed off the main thread behind a progress dialog, and
                // the path of each compressed copy is appended to selectedImageUrlList.
                final NewProgressDialog newProgressDialog = new NewProgressDialog(this);
                newProgressDialog.show();
                ThreadUtils.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        Iterator<ImageItem> iter = TempAlbumResource.getAllImageItemAndSortAndClear().iterator();
                        while (iter.hasNext()) {
                            ImageItem item = iter.next();
                            String newImagePath = FileUtils.getImageFileName(UUIDUtils.createId());
                            Bitmap temp = ImageUtils.compressImage(SendExpressionActivity.this, item.imagePath, newImagePath);
                            // A null bitmap marks a failed compression: the item is dropped from
                            // the iteration and a toast naming its path is shown on the UI thread.
                            if (temp != null) {
                                selectedImageUrlList.add(newImagePath);
                            } else {
                                iter.remove();
                                ToastUtils.displayTextShort2Ui(SendExpressionActivity.this, "\u56fe\u7247\u5730\u5740[" + item.imagePath + "]\u9009\u62e9\u5931\u8d25");
                            }
                            //更新画面
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Adapter refreshes are posted to the handler because this
                                    // loop runs on a worker thread.
                                    albumAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Throwable e) {
                        LogUtils.error("error.out", e.getMessage(), e);
                        ToastUtils.displayTextShort2Ui(SendExpressionActivity.this, "\u56fe\u7247\u5904\u7406\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
                    } finally {
                        // The dialog is dismissed from the handler in finally, so it closes
                        // whether processing succeeded or threw.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                newProgressDialog.dismiss();
                            }
                        });
                    }
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 3 is the storage permission from the add-picture action; on grant the
        // picture dialog opens.
        if (requestCode == 3) {
            LogUtils.debug(TAG, "\u8bf7\u6c42SD\u5361\u6743\u9650\u56de\u8c03");
            // An empty result array, as when the request is interrupted, leads to no action.
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.displayTextShort(SendExpressionActivity.this, "\u6ca1\u6709\u6587\u4ef6\u8bfb\u53d6\u6743\u9650\uff0c\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u76f8\u518c");
                } else {
                    showAlbumPopWindow();
                }
            }
        } else if (requestCode == 4) {
            // Request code 4 is the camera permission from the dialog's photo action; on grant the
            // picture dialog is shown again.
            LogUtils.debug(TAG, "\u8bf7\u6c42\u6444\u50cf\u5934\u6743\u9650\u56de\u8c03");
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.displayTextShort(SendExpressionActivity.this, "\u6ca1\u6709\u6444\u50cf\u5934\u6743\u9650\uff0c\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u62cd\u7167");
                } else {
                    showAlbumPopWindow();
                }
            }
        }
    }

    /**
     * Only the picked picture paths survive recreation; students, type and score are set up again
     * by initData and initView.
     */
    private void loadIfDestroy(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<String> temp = savedInstanceState.getStringArrayList("selectedImageUrlList");
            if (!Validators.isEmpty(temp)) {
                selectedImageUrlList.addAll(temp);
            }
        }
    }

    private void saveIfDestroy(Bundle outState) {
        // Uses the same key that loadIfDestroy reads.
        outState.putStringArrayList("selectedImageUrlList", selectedImageUrlList);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveIfDestroy(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null checks cover an early finish in onCreate, before initReceiver ran.
        if (sendSuccessReceiver != null) {
            this.unregisterReceiver(sendSuccessReceiver);
        }

        if (sendFailedReceiver != null) {
            this.unregisterReceiver(sendFailedReceiver);
        }
    }
}
