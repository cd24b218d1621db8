/*
 * Shows the details of one class member, which arrives as a serialized extra, after loading that
 * member's class from the local database; if either is missing, it shows a toast and closes.
 * Teachers are shown with an avatar, a subject badge and a masked phone number, and students with
 * their name and the parents bound to them. Only a logged-in teacher who is the head teacher of
 * the class can delete a teacher other than the head teacher, delete a student, or rename a
 * student through ChangeClassNameActivity. A deletion goes to the server first and removes the
 * local row afterwards, while a rename rewrites the student's and the parents' names locally. A
 * deletion, a parent unbind or a rename each make leaving the screen return RESULT_OK, so the
 * caller can refresh.
 */
package com.velvotro.landing.activity.addressbook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.classcircle.ChangeClassNameActivity;
import com.velvotro.landing.adapter.StudentFamilyAdapter;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.RelationEnum;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.Callback2;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.view.CommonTwoBtnDialog;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人详情<br>
 */
public class UserDetailActivity extends BaseActivity {
    /**
     * 传递联系人数据
     */
    public static final String PARAM_CLASSMEMBER = "param.classmember";
    public static final int REQUEST_SHOW_DETAIL = 1;
    /**
     * 家长界面是否有删除，返回时需要刷新列表
     */
    private boolean hasDelBind;
    //修改学生姓名
    public static final int REQUEST_CHANGE_STUNAME = 2;
    @InjectView(R.id.parentListView)
    private ListView parentListView;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.studentLayout)
    private RelativeLayout studentLayout;
    @InjectView(R.id.studentName)
    private TextView studentName;
    @InjectView(R.id.deleteStuBtn)
    private Button deleteStuBtn;
    @InjectView(R.id.teacherLayout)
    private RelativeLayout teacherLayout;
    @InjectView(R.id.iconIv)
    private ImageView iconIv;
    @InjectView(R.id.nameTv)
    private TextView nameTv;
    @InjectView(R.id.subjectTv)
    private TextView subjectTv;
    @InjectView(R.id.phoneLayout)
    private RelativeLayout phoneLayout;
    @InjectView(R.id.phoneNum)
    private TextView phoneNum;
    @InjectView(R.id.arrowImg)
    private ImageView arrowImg;
    private static final String TAG = UserDetailActivity.class.getSimpleName();
    private Clazz clazz;
    private ClazzMember clazzMember;
    private Activity context;
    /**
     * True when the member being shown is the class head teacher, that is, when its pid equals the
     * class managerPid.
     */
    private boolean isClassManager;
    private StudentFamilyAdapter adapter;
    private ClazzDao clazzDao = DBManager.getClazzDao();
    private ClazzMemberDao clazzMemberDao = DBManager.getClazzMemberDao();
    /**
     * Parents bound to the shown student. The adapter callback replaces this list after an unbind,
     * and the rename handling walks through it.
     */
    private List<ClazzMember> familyList;
    //是否是当前班级的班主任
    private boolean isNowClassManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);
        initData();
        // initData may already have called finish(). Returning here stops initTitle and initWidegt
        // from using a null member or class.
        if (isFinishing()) {
            return;
        }
        initTitle();
        initWidegt();
    }

    /**
     * 初始化界面数据<br>
     */
    private void initData() {
        // This also runs again after a rename, reading the updated member that was put back into
        // the intent, so the class and both manager flags are recomputed.
        clazzMember = (ClazzMember) getIntent().getSerializableExtra(PARAM_CLASSMEMBER);

        if (null == clazzMember) {
            showToastShort("数据异常，请重试");
            finish();
            return;
        }
        // The class is found by the logged-in user's id and type plus the member's class id. If no
        // local row matches, the screen closes.
        clazz = clazzDao.getClazzByIds(getLoginedUser().getLdUserId(), getLoginedUser().getUserType().getValue(), clazzMember.getClassId());
        if (clazz == null) {
            showToastShort("数据异常，请重试");
            finish();
            return;
        }

        // 是否是班主任
        isClassManager = clazzMember.getPid() == clazz.getManagerPid();
        //当前登录人是否是班主任
        isNowClassManager = getLoginedUser().getLdUserId() == clazz.getManagerId() && getLoginedUser().getUserType().getValue() == UserType.TEACHER.getValue() ? true : false;
        context = this;
    }

    /**
     * 初始化TITLE<br>
     */
    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);

        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // RESULT_OK is set only after an unbind or a rename. Otherwise the result is left
                // as it was, which by default is cancelled.
                if (hasDelBind) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
        title.setText("详细资料");
    }

    @Override
    protected void onBackPress() {
        // Follows the same result rule as the return button, so both ways out report the changes.
        if (hasDelBind) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPress();
    }

    /**
     * 注册UI组件事件<br>
     */
    private void initWidegt() {
        // 根据成员类型显示数据
        int userType = clazzMember.getUserType();

        if (userType == UserType.TEACHER.getValue()) {//老师
            studentLayout.setVisibility(View.GONE);
            teacherLayout.setVisibility(View.VISIBLE);
            parentListView.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);

            GlideUtil.getInstance().loadCornerImage(context, iconIv, clazzMember.getIcon(), true, R.drawable.img_list_user_default, R.drawable.img_list_user_default, true, 5);

            nameTv.setText(clazzMember.getName());
            // 班主任
            if (isClassManager) {
                // A head teacher gets the highlighted 班主任 badge and can never be deleted from
                // here. Other teachers show their subject followed by 老师.
                subjectTv.setBackgroundResource(R.drawable.bg_master_subject);
                subjectTv.setText("班主任");
                subjectTv.setTextColor(context.getResources().getColor(R.color.color_head));
                deleteStuBtn.setVisibility(View.GONE);
            } else {
                subjectTv.setBackgroundResource(R.drawable.bg_subject);
                subjectTv.setText(clazzMember.getSubject() + "老师");
                subjectTv.setTextColor(context.getResources().getColor(R.color.color_999999));

                // Another teacher can be deleted only when the logged-in user is this class's head
                // teacher.
                if (isNowClassManager){
                    deleteStuBtn.setVisibility(View.VISIBLE);
                    deleteStuBtn.setText("删除该老师");
                }else{
                    deleteStuBtn.setVisibility(View.GONE);
                }

            }
            String phone = clazzMember.getPhone();
            if (!Validators.isEmpty(phone)) {
                // Expects at least 11 characters and keeps the first three and the last four, so
                // "13812345678" becomes "138****5678".
                phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
                phoneNum.setText(phone);
            }
        } else if (userType == UserType.STUDENT.getValue()) {//学生
            studentLayout.setVisibility(View.VISIBLE);
            teacherLayout.setVisibility(View.GONE);
            parentListView.setVisibility(View.VISIBLE);
            // Made visible here, but the isNowClassManager check further down decides its final
            // state.
            deleteStuBtn.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            studentName.setText(clazzMember.getName());

            // Loads the parents for this class id, the parent user type and the student's pid.
            familyList = clazzMemberDao.getParentListByClassIdSPId(clazz.getClassId(), UserType.PARENT.getValue(), clazzMember.getPid());

            // The adapter reports back through this callback: params[0] says whether a binding was
            // removed, and params[1] holds the remaining parents. The student's num is then set to
            // the number left, or 0 when the list is null, and saved with updateBatchByIdAndType2
            // keyed by the student's pid.
            adapter = new StudentFamilyAdapter(context, familyList, getLoginedUser(), clazz, clazzMemberDao, new Callback2() {
                @Override
                public void callback(Object... params) {
                    if ((boolean) params[0]) {
                        hasDelBind = true;

                        familyList = (List<ClazzMember>) params[1];
                        Map<Long, ClazzMember> memberMap = new HashMap<Long, ClazzMember>();
                        List<Long> pids = new ArrayList<Long>();
                        clazzMember.setNum(familyList != null ? familyList.size() : 0);
                        pids.add(clazzMember.getPid());
                        memberMap.put(clazzMember.getPid(), clazzMember);
                        clazzMemberDao.updateBatchByIdAndType2(clazz.getClassId(), pids, memberMap);
                    }
                }
            });
            parentListView.setAdapter(adapter);
            //如果不是班主任，只能查看学生姓名，不能修改并且删除学生的按钮不显示
            if (isNowClassManager) {
                // Only the logged-in head teacher can tap to rename. REQUEST_CHANGE_STUNAME routes
                // the result to onActivityResult, which updates the names locally.
                studentLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //跳转到修改名字的界面
                        Intent intent = new Intent(UserDetailActivity.this, ChangeClassNameActivity.class);
                        intent.putExtra("param_content", studentName.getText().toString().trim());
                        intent.putExtra("param_classId", clazz.getClassId());
                        intent.putExtra("param_pId", clazz.getPId());
                        intent.putExtra("param_stu_pId", clazzMember.getPid());
                        intent.putExtra("param_type", 1);
                        startActivityForResult(intent, REQUEST_CHANGE_STUNAME);
                    }
                });
                deleteStuBtn.setVisibility(View.VISIBLE);
                deleteStuBtn.setText("删除该学生");
            } else {
                deleteStuBtn.setVisibility(View.GONE);
                arrowImg.setVisibility(View.GONE);

                // When the viewer is not the head teacher, the arrow is hidden. The name is then
                // moved to the right edge with 14dp top and bottom margins and a 15dp right
                // margin, and shown in grey.
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(studentName.getLayoutParams());
                lp2.setMargins(0, (int) DisplayUtils.getPxByDp(14), (int) DisplayUtils.getPxByDp(15), (int) DisplayUtils.getPxByDp(14));
                lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                studentName.setLayoutParams(lp2);
                studentName.setTextColor(Color.parseColor("#999999"));
            }
        }

        // Teachers and students share this one button and confirm dialog. Only "确定" starts
        // deleteMember; "取消" just closes the dialog.
        deleteStuBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 弹出二次确定框
                CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(UserDetailActivity.this, R.style.dialog, "您确定要删除该成员吗？",
                        "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteMember();
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                commonTwoBtnDialog.show();
            }
        });
    }

    /**
     * 删除班级成员
     */
    private void deleteMember() {
        BaseHttpTask deleteMemberTask = new BaseHttpTask(this, true);
        // The local row is deleted only after the server reports success, keyed by the class id,
        // the member type and the pid. RESULT_OK then tells the caller to refresh.
        deleteMemberTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {

                showToastShort(result.getMessage());
                // 删除数据
                List<Long> idList = new ArrayList<Long>();
                idList.add(clazzMember.getPid());
                clazzMemberDao.deleteBatchByIdAndType(clazz.getClassId(), clazzMember.getUserType(), idList);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // On failure, only the server's message is shown, and the local data stays as it was.
        deleteMemberTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                showToastShort(result.getMessage());
            }
        });

        // pid and cid come from the class, and rpid and rptype from the member being removed. They
        // are passed to execute as a URL Params followed by a field Params.
        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/removeMember.htm";
        Params param1 = new Params(httpUrl);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("pid", clazz.getPId());
        paramsMap.put("cid", clazz.getClassId());
        paramsMap.put("rpid", clazzMember.getPid());
        paramsMap.put("rptype", clazzMember.getUserType());

        Params param2 = new Params(paramsMap);
        deleteMemberTask.execute(param1, param2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result code does nothing here.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == REQUEST_CHANGE_STUNAME) {
                    // The rename screen sends back the new name and its pinyin in the "newName"
                    // and "pinyin" extras.
                    String newName = data.getStringExtra("newName");
                    String pinyin = data.getStringExtra("pinyin");
                    Map<Long, ClazzMember> memberMap = new HashMap<Long, ClazzMember>();
                    List<Long> pids = new ArrayList<Long>();

                    studentName.setText(newName);
                    clazzMember.setName(newName);
                    clazzMember.setPinyin(pinyin);
                    pids.add(clazzMember.getPid());
                    memberMap.put(clazzMember.getPid(), clazzMember);

                    // 家长名字变更
                    for (ClazzMember cm : familyList) {
                        // Rebuilds each parent's name from the new student name. Any relation
                        // other than father or mother counts as other. The name becomes newName
                        // followed by the relation's description, or just the description when
                        // newName is empty. The pinyin becomes the student's pinyin plus "baba",
                        // "mama" or "jiazhang", so "zhangsan" with a mother gives "zhangsanmama".
                        int relation = cm.getRelation();
                        if (relation != RelationEnum.FATHER.getValue() && relation != RelationEnum.MOTHER.getValue()
                                && relation != RelationEnum.OTHER.getValue()) {
                            relation = RelationEnum.OTHER.getValue();
                        }
                        String relationStr = RelationEnum.valueOf(relation).getDescription();

                        if (!Validators.isEmpty(newName)) {
                            relationStr = newName + relationStr;
                        }
                        cm.setName(relationStr);

                        String relationPinYin = "jiazhang";
                        if (relation == RelationEnum.FATHER.getValue()) {
                            relationPinYin = "baba";
                        } else if (relation == RelationEnum.MOTHER.getValue()) {
                            relationPinYin = "mama";
                        }
                        cm.setPinyin(pinyin + relationPinYin);
                        pids.add(cm.getPid());
                        memberMap.put(cm.getPid(), cm);
                    }

                    // Writes the student and all of the parents in a single batch keyed by pid,
                    // using the same map shape as the adapter callback.
                    clazzMemberDao.updateBatchByIdAndType2(clazz.getClassId(), pids, memberMap);
                    adapter.notifyDataSetChanged(familyList);
                    // Setting hasDelBind here means that leaving the screen returns RESULT_OK, so
                    // the caller reloads the renamed members.
                    hasDelBind = true;
                    // Puts the updated member back into the intent, so initData reloads it
                    // together with its class and recomputes both manager flags.
                    getIntent().putExtra(PARAM_CLASSMEMBER, clazzMember);
                    initData();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
