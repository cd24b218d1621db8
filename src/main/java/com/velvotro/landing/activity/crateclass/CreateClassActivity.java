/*
 * Lets the logged-in user create a class by setting a city, a school, a class name and a subject,
 * then posting them to the server. The city comes from a location fix or a city picker, and the
 * school is either picked from a list or typed as a new name. On success, the returned class and a
 * member record for the user are written to local DAOs, and the class is handed back to the caller
 * as the activity result. Location starts only after fine-location permission is granted, either
 * directly in onCreate or later in onRequestPermissionsResult; its client is stopped, restarted
 * and released along with the activity lifecycle. The region list is fetched again from the server
 * when its cached timestamp is missing or older than two hours.
 */
package com.velvotro.landing.activity.crateclass;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.common.RequestCodeInfo;
import com.velvotro.landing.db.ClazzDao;
import com.velvotro.landing.db.ClazzMemberDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.SubjectDao;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.ClazzSubject;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.School;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.PermissionUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.alterdialog.AlterDialogUtils3;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 创建班级界面
 */
public class CreateClassActivity extends BaseActivity implements AMapLocationListener {
    @InjectView(R.id.returnBtn)
    private ImageButton returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.locationLayout)
    private RelativeLayout locationLayout;
    @InjectView(R.id.selectSchoolLayout)
    private RelativeLayout selectSchoolLayout;
    @InjectView(R.id.locationText)
    private TextView locationText;
    @InjectView(R.id.schoolnameText)
    private TextView schoolnameText;
    @InjectView(R.id.classnameEdText)
    private EditText classnameEdText;
    @InjectView(R.id.crateBtn)
    private Button crateBtn;

    @InjectView(R.id.selectSubjectLayout)
    private RelativeLayout selectSubjectLayout;

    @InjectView(R.id.subjectText)
    private TextView subjectText;

    /**
     * cityName is the current city, written by location fixes, both pickers and the create button.
     * oldCityName holds its value from before the city picker opens, so a change can be detected
     * when the picker returns.
     */
    private String cityName, oldCityName;
    /**
     * createdSchoolName is a school name typed in the school picker when no listed school was
     * chosen. schoolName is the name actually sent, and it is filled in just before the request
     * starts.
     */
    private String schoolName, createdSchoolName;
    private String className;
    /**
     * Empty string when the school was typed rather than picked from the list.
     */
    private String schoolId;

    /**
     * School returned by the school picker; it is null when none was picked, and then
     * createdSchoolName must be set for creation to go ahead.
     */
    private School selectSchool;

    /**
     * Subjects read from the local database; subjectNames holds their names in the same order, so
     * a dialog row index maps straight back into this list.
     */
    private List<ClazzSubject> subjectLst;

    private ClazzSubject subject;

    private List<String> subjectNames;

    private SubjectDao subjectDao = DBManager.getSubjectDao();

    private ClazzDao clazzDao = DBManager.getClazzDao();

    private ClazzMemberDao clazzMemberDao = DBManager.getClazzMemberDao();

    /**
     * The client and its options are created lazily by initClient and initOption and reused if
     * location is started again.
     */
    private AMapLocationClient mLocationClient;

    private AMapLocationClientOption mLocationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.class_create);

        initTitle();
        initView();
        initCityList();

        // Request code 100 is used for the location permission. If it is not granted yet, location
        // starts from onRequestPermissionsResult instead.
        boolean isHasPermission = PermissionUtils.checkAndApplyfPermissionActivity(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        if (isHasPermission) {
            initLocation();
        }
    }

    /**
     * initOption must run before initClient, because the client is handed mLocationOption when it
     * is created. The label shows a waiting text until the first fix arrives.
     */
    private void initLocation() {
        locationText.setText("获取中");
        initOption();
        initClient();
        mLocationClient.startLocation();
    }

    /**
     * 初始化标题和事件
     */
    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setText("创建班级");
    }

    /**
     * 初始化数据
     */
    private void initView() {
        locationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Takes a snapshot of the city before opening the picker; onActivityResult
                // compares against it to decide whether the chosen school must be cleared.
                oldCityName = !Validators.isEmpty(cityName) ? cityName : "";
                startActivityForResult(new Intent(CreateClassActivity.this, SelectCityActivity.class), RequestCodeInfo.CITY_SELECT_CODE);
            }
        });

        // 获取学校列表
        selectSchoolLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The school picker is scoped to a city, so it opens only once a city is known,
                // and it receives that city's name.
                if (Validators.isEmpty(cityName)) {
                    ToastUtils.displayTextShort(CreateClassActivity.this, "请先选择城市");
                } else {
                    Intent intent = new Intent(CreateClassActivity.this, SlectSchoolActivity.class);

                    intent.putExtra("selected_city_name", cityName);

                    startActivityForResult(intent, RequestCodeInfo.SCHOOL_SELECT_CODE);
                }
            }
        });

        // The first subject becomes the default selection, so this requires at least one subject
        // in the local table; get(0) throws on an empty list.
        subjectLst = subjectDao.getSubjectList();

        subject = subjectLst.get(0);

        subjectText.setText(subject.getName());

        subjectNames = new ArrayList<String>();

        for (ClazzSubject s : subjectLst) {
            subjectNames.add(s.getName());
        }

        selectSubjectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlterDialogUtils3.displayAlert4SingleChoice(CreateClassActivity.this, "请选择科目",
                        true, subjectNames.toArray(new String[subjectNames.size()]),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the chosen row. It is valid in subjectLst
                                // because subjectNames was built from that list in the same order.
                                subject = subjectLst.get(which);

                                subjectText.setText(subject.getName());
                            }
                        });
            }
        });

        // 创建班级
        crateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The city is read back from the label, which every path that sets cityName also
                // updates.
                cityName = locationText.getText().toString();
                className = classnameEdText.getText().toString();

                // The checks run in a fixed order, and only the first failing one is toasted:
                // school, non-empty name, length, subject. The message states the length rule,
                // where a Chinese character counts as two, so three Chinese characters count as 6
                // and pass, while two count as 4 and are rejected.
                if (selectSchool == null && Validators.isEmpty(createdSchoolName)) {
                    ToastUtils.displayTextShort(CreateClassActivity.this, "请选择学校名称");
                } else if (Validators.isEmpty(className)) {
                    ToastUtils.displayTextShort(CreateClassActivity.this, "请输入班级名称");
                } else if (StringUtils.getRealLength(className) < 6 || StringUtils.getRealLength(className) > 20) {
                    ToastUtils.displayTextShort(CreateClassActivity.this, "班级名称应为6-20个字符（一个汉字两个字符）");
                } else if (subject == null) {
                    ToastUtils.displayTextShort(CreateClassActivity.this, "请选择科目");
                }
                else {
                    // The button stays disabled during the request so a second tap cannot submit
                    // again. Only the fail callback re-enables it, since success ends the
                    // activity.
                    crateBtn.setEnabled(false);

                    BaseHttpTask addClassTask = new BaseHttpTask(CreateClassActivity.this, false);
                    addClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Results result) {

                            // result.getObject() is the Clazz built by the data callback below
                            // from the response, the class name and schoolName.
                            Clazz clazz = (Clazz) result.getObject();
                            clazzDao.addSingleClazz(clazz);

                            //班级成员
                            ClazzMember clazzMember = new ClazzMember();
                            // The creator is recorded locally as a member of the new class, using
                            // the subject chosen on this screen and the logged-in user's id, name,
                            // icon and user type.
                            clazzMember.setClassId(clazz.getClassId());
                            clazzMember.setPid(clazz.getPId());
                            clazzMember.setUid(getLoginedUser().getLdUserId());
                            clazzMember.setName(getLoginedUser().getNickName());
                            clazzMember.setIcon(getLoginedUser().getHeadIcon());
                            clazzMember.setPinyin(clazz.getMemberPinyin());
                            clazzMember.setSubject(subject.getName());
                            clazzMember.setUserType(getLoginedUser().getUserType().getValue());
                            clazzMemberDao.addSingleClazzMember(clazzMember);

                            ToastUtils.showTosatWithImage(CreateClassActivity.this, "班级创建成功", R.drawable.img_pop_ok);

                            // Finishing is delayed 2000 ms so the success toast can be seen; the
                            // created class is then returned under "created_class" with RESULT_OK.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("created_class", clazz);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }, 2000);
                        }

                    });
                    addClassTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                        @Override
                        public void failCallback(Results result) {
                            crateBtn.setEnabled(true);

                            ToastUtils.displayTextShort(CreateClassActivity.this, result.getMessage());
                        }
                    });
                    addClassTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException {
                            // This runs after execute, so className and schoolName already hold
                            // the values assigned before the request was started.
                            return JsonEntityUtils.getNewClazz(jsonObject, getLoginedUser(), className, schoolName);
                        }
                    });

                    String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/addClass.htm";
                    // These are assigned here, after the callbacks are attached but before
                    // execute, because the data callback reads schoolName. A typed school sends an
                    // empty sId, with the typed name as slName.
                    schoolId = selectSchool != null ? selectSchool.getId() : "";
                    schoolName = selectSchool != null ? selectSchool.getName() : createdSchoolName;

                    Params param1 = new Params(httpUrl);

                    HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("name", className);
                    paramsMap.put("rName", cityName);
                    paramsMap.put("sId", schoolId);
                    paramsMap.put("slName", schoolName);
                    paramsMap.put("subjectId", subject.getId());

                    Params param2 = new Params(paramsMap);

                    // The task takes the URL and the parameter map as two Params objects, in that
                    // order.
                    addClassTask.execute(param1, param2);
                }
            }
        });
    }

    /**
     * 获取城市列表
     */
    private void initCityList() {
        // The region list is fetched at most once per 120 minutes, and a stored time of 0 means it
        // was never fetched. Example: a last update at 10:00 gives 12:00, which is before a
        // current time of 12:01, so a fetch runs; at 11:30 it is skipped.
        long lastUpdateTime = getNoticeDB().getLongValue("region.list.last.update.time");
        if (lastUpdateTime == 0 || DateUtils.addMinute(new Date(lastUpdateTime), 120).before(new Date())) {
            BaseHttpTask cityTask = new BaseHttpTask(CreateClassActivity.this, false);
            cityTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(Results result) {
                    // Only the timestamp is stored here, and only on success, so a failed fetch is
                    // tried again the next time this screen opens.
                    getNoticeDB().setLongValue("region.list.last.update.time", System.currentTimeMillis());
                }
            });
            cityTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                @Override
                public void failCallback(Results result) {
                    ToastUtils.displayTextShort(CreateClassActivity.this, result.getMessage());
                }
            });
            cityTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                    return JsonEntityUtils.getCityList(jsonObject);
                }
            });

            String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/selectRegion.htm";

            Params param1 = new Params(httpUrl);

            HashMap<String, Object> paramsMap = new HashMap<String, Object>();

            // The region request sends no parameters.
            Params param2 = new Params(paramsMap);

            cityTask.execute(param1, param2);
        }
    }

    /**
     * 初始化定位参数
     */
    private void initOption() {
        //初始化定位参数
        if (mLocationOption == null) {
            // These options ask for repeated fixes every 5000 ms with address data, which
            // onLocationChanged needs for getCity. Fixes keep arriving until onPause stops the
            // client.
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setOnceLocationLatest(false);
            //设置是否只定位一次
            mLocationOption.setOnceLocation(false);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(5000);
            //设置是否返回地址信息
            mLocationOption.setNeedAddress(true);
            //设置是否强制刷新WIFI
            mLocationOption.setWifiActiveScan(true);
            //设置是否允许模拟位置
            mLocationOption.setMockEnable(false);
            //设置定位请求超时时间，单位毫秒
            mLocationOption.setHttpTimeOut(10000);
            //关闭缓存机制
            mLocationOption.setLocationCacheEnable(false);
        }
    }

    /**
     * 初始化定位client
     */
    private void initClient() {
        // Attaches this activity as the listener, so fixes arrive in onLocationChanged.
        if (mLocationClient == null) {
            //初始化定位
            mLocationClient = new AMapLocationClient(this);
            //设置定位回调监听
            mLocationClient.setLocationListener(this);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            locationText.setText("未获取到位置");
        } else {
            // A latitude or longitude of exactly 0.0 is treated as no fix rather than as a real
            // position.
            if (aMapLocation.getLatitude() == 0.0 || aMapLocation.getLongitude() == 0.0) {
                locationText.setText("未获取到位置");
            } else {
                cityName = aMapLocation.getCity();
                locationText.setText(cityName);

                oldCityName = !Validators.isEmpty(cityName) ? cityName : "";
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every request code is handled the same way: a grant starts location, and a denial shows
        // a toast naming the permissions.
        if (PermissionUtils.checkPermission(grantResults)) {
            initLocation();
        } else {
            PermissionUtils.showPermissionsToast(this, permissions);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker changes nothing; data is read only on RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCodeInfo.CITY_SELECT_CODE) {
                cityName = data.getStringExtra("selected_city_name");
                locationText.setText(cityName);

                // A school belongs to its city, so changing the city clears the school.
                // oldCityName is set before the city picker starts, so it is never null here.
                if (!oldCityName.equals(cityName)) {
                    selectSchool = null;
                    createdSchoolName = "";
                    schoolnameText.setText("");
                }
            } else if (requestCode == RequestCodeInfo.SCHOOL_SELECT_CODE) {// 从选择列表进入时
                // The school picker returns the city as well, so the city label is refreshed
                // together with the school. The school label shows the picked school's name, or
                // the typed name when none was picked.
                cityName = data.getStringExtra("selected_city_name");
                locationText.setText(cityName);

                selectSchool = (School) data.getSerializableExtra("selected_school");
                createdSchoolName = data.getStringExtra("created_school_name");
                schoolnameText.setText(selectSchool != null ? selectSchool.getName() : createdSchoolName);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLocationClient != null && Validators.isEmpty(cityName)) {
            // Resumes location stopped in onPause while no city has been obtained yet.
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops fixes while the screen is not in the foreground; onResume restarts them only while
        // no city has been obtained.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client. The field is null if permission was never granted, hence
        // the check.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }
}
