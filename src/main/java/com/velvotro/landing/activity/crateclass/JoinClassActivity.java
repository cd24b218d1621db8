/*
 * Shows a class handed over by the previous screen, lets the user pick a subject, and sends a join
 * request for that class. onCreate reads the apply type from the intent, then initView reads the
 * Clazz extra, fills the header views, loads subjects from the local database and wires the
 * subject picker and the join button. The chosen subject lives in the subject field, which the
 * picker updates and the join request reads. On success a toast appears and MainActivity is
 * started two seconds later; on failure the join button is enabled again so the user can retry.
 */
package com.velvotro.landing.activity.crateclass;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzSubject;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.ApplyTypeEnums;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.alterdialog.AlterDialogUtils3;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JoinClassActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private ImageButton returnBtn;

    @InjectView(R.id.clazzIconImg)
    private ImageView clazzIconImg;

    @InjectView(R.id.classnameText)
    private TextView classnameText;

    @InjectView(R.id.schoolnameText)
    private TextView schoolnameText;

    @InjectView(R.id.teachernameText)
    private TextView teachernameText;

    @InjectView(R.id.selectSubjectLayout)
    private RelativeLayout selectSubjectLayout;

    @InjectView(R.id.subjectText)
    private TextView subjectText;

    @InjectView(R.id.joinBtn)
    private Button joinBtn;

    /**
     * Supplied through the class_info extra; initView dereferences it at once, so this screen must
     * be started with that extra, as InputClassNumActivity does.
     */
    private Clazz clazz;

    /**
     * Currently chosen subject; it starts as the first entry of subjectLst and is replaced by each
     * choice made in the picker.
     */
    private ClazzSubject subject;
    private List<ClazzSubject> subjectLst;
    /**
     * Names in the same order as subjectLst, so an index from the dialog maps straight back to its
     * ClazzSubject.
     */
    private List<String> subjectNames;

    /**
     * Falls back to OTHERS when the intent carries no apply_type; InputClassNumActivity sends
     * DINGDING.
     */
    private int applyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_c_join);
        applyType = getIntent().getIntExtra("apply_type", ApplyTypeEnums.OTHERS.getValue());
        initTitle();
        initView();
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("加入班级");
    }

    private void initView() {

        clazz = (Clazz) getIntent().getSerializableExtra("class_info");
        // A class without a logo gets the default drawable; otherwise the logo is loaded as a
        // circular image with that same drawable as fallback.
        if (Validators.isEmpty(clazz.getClassLogo())) {
            clazzIconImg.setImageResource(R.drawable.img_index_list);
        } else {
            GlideUtil.getInstance().loadCircleImage(this, clazzIconImg, clazz.getClassLogo(), false, 0, R.drawable.img_index_list);
        }

        classnameText.setText(clazz.getClassName());
        schoolnameText.setText(clazz.getSchoolName());
        teachernameText.setText(clazz.getManagerName());

        // Subjects come from the local database, not from the class. The first one becomes the
        // default, so the list must hold at least one entry.
        subjectLst = DBManager.getSubjectDao().getSubjectList();
        subject = subjectLst.get(0);
        subjectText.setText(subject.getName());
        subjectNames = new ArrayList<String>();
        for(ClazzSubject s : subjectLst) {
            subjectNames.add(s.getName());
        }
        selectSubjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlterDialogUtils3.displayAlert4SingleChoice(JoinClassActivity.this, "请选择科目", true, subjectNames.toArray(new String[subjectNames.size()]), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a position in the names array, which lines up with subjectLst;
                        // choosing the third name selects subjectLst.get(2).
                        subject = subjectLst.get(which);
                        subjectText.setText(subject.getName());
                    }
                });
            }
        });

        joinBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Disabling the button blocks repeat taps while the request is in flight; only the
                // failure callback turns it back on.
                joinBtn.setEnabled(false);
                BaseHttpTask classJoinTask = new BaseHttpTask(JoinClassActivity.this, false);
                classJoinTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                    @Override
                    public void successCallback(Results result) {
                        ToastUtils.showTosatWithImage(JoinClassActivity.this, "申请发送成功，等待班主任审核", R.drawable.img_pop_ok);

                        // The Handler binds to the looper of the thread running this callback and
                        // fires once after 2 * 1000 = 2000 ms, giving the toast time to show
                        // before MainActivity opens. This activity is not finished here.
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                startActivity(new Intent(JoinClassActivity.this, MainActivity.class));
                                return false;
                            }
                        }).sendEmptyMessageDelayed(0, 2 * 1000);
                    }

                });
                classJoinTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                    @Override
                    public void failCallback(Results result) {

                        joinBtn.setEnabled(true);
                        ToastUtils.displayTextShort(JoinClassActivity.this, result.getMessage());

                    }

                });
                classJoinTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                    @Override
                    public Object dataCallback(JSONObject jsonObject) throws JSONException {
                        // The screen uses nothing from the join response, so no object is parsed.
                        return null;
                    }
                });
                String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/join.htm";

                Params urlParams = new Params(httpUrl);
                HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("applyType", applyType);
                paramsMap.put("cId", clazz.getClassId());
                // pType carries the numeric value of the logged-in user's type.
                paramsMap.put("pType", getLoginedUser().getUserType().getValue());
                // Only teachers send their nickname; every other user type sends an empty string,
                // as relation does below.
                paramsMap.put("nickname", getLoginedUser().getUserType() == UserType.TEACHER ? getLoginedUser().getNickName() : "");
                paramsMap.put("relation", "");
                // subject was set in initView before this listener was attached, so a value is
                // present by the time the button is clicked.
                paramsMap.put("subjectId", subject.getId());

                Params dataParams = new Params(paramsMap);

                classJoinTask.execute(urlParams, dataParams);
            }

        });
    }

}
