/*
 * Lets the current head teacher hand the class over to another teacher of the same class. initData
 * reads the class id and the current head teacher's pid from the Intent and closes the screen when
 * either one is 0. It then builds teacherList from the local member database, leaving out the
 * teacher whose pid equals fromPId. The give button finds the checked row, stores that teacher's
 * pid and uid, and calls modifyHeadTeacher. On success, that call returns toPid, toUid and
 * applyIds to the caller through the activity's own launching Intent.
 */
package com.velvotro.landing.activity.classcircle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.ClazzTeacherAdapter;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.view.MyListView;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转让班主任
 */
public class GiveClassManagerActivity extends BaseActivity {

    /**
     * Intent extra keys for the class id and the pid of the teacher giving up the role.
     */
    public static final String PARAM_CLASSID = "param_classId";
    public static final String PARAM_PID = "param_PId";
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.teacherListView)
    private MyListView teacherListView;
    @InjectView(R.id.giveBtn)
    private Button giveBtn;
    @InjectView(R.id.noDataLayout)
    private LinearLayout noDataLayout;
    @InjectView(R.id.noDataImage)
    private ImageView noDataImage;
    @InjectView(R.id.noDataText)
    private TextView noDataText;

    private ClazzTeacherAdapter teacherAdapter;
    private List<ClazzMember> teacherList = new ArrayList<>();
    /**
     * Taken from DBManager when the activity is constructed and used only to read the class's
     * teachers.
     */
    private ClazzMemberDao clazzMemberDao = DBManager.getClazzMemberDao();
    /**
     * All four start at 0; toTeacherPId stays 0 until a checked row is found, and the give button
     * tests that value.
     */
    private long classId,//班级id
            fromPId,//转让班主任老师pid
            toTeacherPId,//被转让班主任老师pid
            toTeacherUId;//被转让班主任老师uid

    LoginedUser loginedUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.give_class_manager);
        initData();
        initTitle();
        initWidget();
    }

    private void initData() {
        loginedUser = this.getLoginedUser();
        classId = getIntent().getLongExtra(PARAM_CLASSID, 0l);
        fromPId = getIntent().getLongExtra(PARAM_PID, 0l);
        // A missing extra reads as 0, which gets a toast and a call to finish.
        if (classId == 0l || fromPId == 0l) {
            showToastShort("数据异常，请重试");
            this.finish();
        }
        // Teachers of this class come from the local database, and the current head teacher is
        // filtered out by pid, so the list holds only people who can take over.
        List<ClazzMember> allTeacherList = clazzMemberDao.getMembersByCidAndType(classId, UserType.TEACHER.getValue());
        for (ClazzMember cm : allTeacherList) {
            if (cm.getPid() != fromPId) {
                teacherList.add(cm);
            }
        }
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                GiveClassManagerActivity.this.finish();
            }
        });
        title.setText("转让班主任");
    }

    private void initWidget() {
        initEmpty();
        teacherAdapter = new ClazzTeacherAdapter(this, teacherList);
        teacherListView.setAdapter(teacherAdapter);
        // When no other teacher is left, noDataLayout shows the "no teacher to hand over to"
        // message instead of the list.
        teacherListView.setEmptyView(noDataLayout);
        giveBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Row i is looked up both as child view i and as teacherList entry i, so the two
                // have to line up; the first checked RadioButton decides the choice.
                int j = teacherListView.getCount();
                for (int i = 0; i < j; i++) {
                    RadioButton rdoBtn = (RadioButton) teacherListView.getChildAt(i).findViewById(R.id.selectRb);
                    if (rdoBtn.isChecked()) {
                        toTeacherPId = teacherList.get(i).getPid();
                        toTeacherUId = teacherList.get(i).getUid();
                        break;
                    }
                }
                if (toTeacherPId != 0) {
                    modifyHeadTeacher();
                } else {
                    showToastShort("请选择一名老师");
                }
            }
        });
    }

    private void initEmpty() {
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setImageResource(R.drawable.img_index_nodata);
        noDataText.setText("没有可以转让的老师噢");
    }

    private void modifyHeadTeacher() {
        BaseHttpTask modifyClassTask = new BaseHttpTask(this, true);
        modifyClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                showToastShort("转让成功");
                // dataCallback returns the raw response, so getObject here is the whole
                // JSONObject.
                JSONObject jsonObject = (JSONObject)results.getObject();
                ArrayList<String> applyIds = new ArrayList<>();
                if (jsonObject != null) {
                    // The applyIds array is converted to strings; if it is missing or empty, the
                    // caller receives an empty list, not null.
                    JSONArray applyIdsA = jsonObject.getJSONArray("applyIds");
                    if(!Validators.isEmpty(applyIdsA)){
                        applyIds = (ArrayList<String>) JSONArray.parseArray(applyIdsA.toJSONString(),String.class);
                    }
                }
                // These extras go onto the Intent that started this screen, so the result the
                // caller gets still holds param_classId and param_PId as well.
                GiveClassManagerActivity.this.getIntent().putExtra("toPid", toTeacherPId);
                GiveClassManagerActivity.this.getIntent().putExtra("toUid", toTeacherUId);
                GiveClassManagerActivity.this.getIntent().putExtra("applyIds",applyIds);
                GiveClassManagerActivity.this.setResult(RESULT_OK, GiveClassManagerActivity.this.getIntent());
                GiveClassManagerActivity.this.finish();
            }
        });
        modifyClassTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure only a toast is shown, and the screen stays open so the user can
                // choose again.
                showToastShort(results.getMessage());
            }
        });
        modifyClassTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject responseObj) throws JSONException {
                return responseObj;
            }
        });
        String deleteHtUrl = loginedUser.getWebsiteConfig().getMpUrl() + "/class/modifyHeadTeacher.htm";
        Params deleteHtparam = new Params(deleteHtUrl);
        Map<String, Object> deleteHtdata = new HashMap<>();
        // The server is sent fromPid, cid and toPid; toUid is only passed back to the caller.
        deleteHtdata.put("fromPid", fromPId);
        deleteHtdata.put("cid", classId);
        deleteHtdata.put("toPid", toTeacherPId);
        Params deleteHtParams = new Params(deleteHtdata);
        modifyClassTask.execute(deleteHtparam, deleteHtParams);
    }
}
