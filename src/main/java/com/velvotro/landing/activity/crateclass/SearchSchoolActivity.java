/*
 * Lets the user pick a school in a given city, or name a new one, and hands the choice back to the
 * calling screen as a RESULT_OK intent. The city arrives in the starting intent under
 * "selected_city_name" and can be swapped through SelectCityActivity. Each edit that leaves the
 * search box non-empty sends the text and city to the server's selectSchool endpoint, and up to
 * ten parsed schools fill the list held in schoolList. Tapping a row returns "selected_school";
 * either create button checks the typed name and returns "created_school_name"; both results also
 * carry the current city.
 */
package com.velvotro.landing.activity.crateclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.createclassadapter.SchoolListAdapter;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.common.RequestCodeInfo;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.School;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchSchoolActivity extends BaseActivity {

    /**
     * 搜索框
     */
    @InjectView(R.id.searchEdText)
    private EditText searchEdText;
    /**
     * 城市名称
     */
    @InjectView(R.id.cityText)
    private TextView cityTextView;
    /**
     * 清空搜索
     */
    @InjectView(R.id.cancelImg)
    private ImageView cancelImg;
    /**
     * 取消键
     */
    @InjectView(R.id.cancelText)
    private TextView cancelText;
    @InjectView(R.id.schoolListView)
    private ListView schoolListView;

    @InjectView(R.id.changeCityLayout)
    private LinearLayout changeCityLayout;
    /**
     * Text last read from the search box; it is sent as schoolName in getSchoolList and checked in
     * createSchoolClick.
     */
    private String searchText = "";
    /**
     * Schools currently shown, at most ten after a response. It is replaced rather than cleared,
     * and the same list is passed to the adapter each time.
     */
    private List<School> schoolList = new ArrayList<School>();
    private SchoolListAdapter schoolListAdapter;

    /**
     * City the search runs in; while it is empty, getSchoolList sends nothing.
     */
    private String cityName;

    @InjectView(R.id.noDataLayout)
    private LinearLayout noDataLayout;
    @InjectView(R.id.noDataImage)
    private ImageView noDataImage;
    @InjectView(R.id.noDataText)
    private TextView noDataText;
    /**
     * Button inside the empty view. Together with createSchoolBtn it is one of two routes into
     * createSchoolClick.
     */
    @InjectView(R.id.midBlueBtn)
    private Button createSchool;

    /**
     * Shown only while a response has returned at least one school, so a create button is on
     * screen both with and without results.
     */
    @InjectView(R.id.createSchoolLayout)
    private RelativeLayout createSchoolLayout;
    @InjectView(R.id.createSchoolBtn)
    private Button createSchoolBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_c_search_school);
        //从选择城市界面传入需要的直接城市名称
        cityName = getIntent().getStringExtra("selected_city_name");
        cityTextView.setText(cityName);
        initView();
        initEmptyView();
        setSoftInputStatus(searchEdText, true);
    }

    /**
     * 无搜索到学校的创建学校缺省视图
     */
    private void initEmptyView() {
        // Only the contents of the empty view are set here; getSchoolList decides when
        // noDataLayout itself becomes visible.
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setBackgroundResource(R.drawable.img_createclass_nodate);
        noDataText.setText("没有搜索到相关的学校，可自行创建学校");
        createSchool.setText("创建学校");
        createSchool.setVisibility(View.VISIBLE);
        createSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSchoolClick();
            }
        });
    }

    /**
     * 创建学校的点击事件
     */
    private void createSchoolClick() {
        // Reads the box again so the check uses exactly what is typed now.
        searchText = searchEdText.getText().toString();
        if (Validators.isEmpty(searchText)) {
            ToastUtils.displayTextShort(this, "请在搜索框输入学校名称");
        } else if (StringUtils.getRealLength(searchText) < 8 || StringUtils.getRealLength(searchText) > 34) {
            ToastUtils.displayTextShort(this, "学校名称长度应为8-34个字符（一个汉字两个字符）");
        } else {
            boolean isSchoolExist = false;
            // Only the results now in the list are checked, with an exact, case-sensitive match; a
            // name outside those ten or fewer results is not caught.
            for (School s : schoolList) {
                if (searchText.equals(s.getName())) {
                    ToastUtils.displayTextShort(this, "您搜索的学校已在列表中，请直接选择");
                    isSchoolExist = true;
                    break;
                }
            }
            if (!isSchoolExist) {
                Intent intent = new Intent();
                intent.putExtra("created_school_name", searchText);
                intent.putExtra("selected_city_name", cityName);
                // Both exits hand RESULT_OK back; the caller tells them apart by which of
                // "created_school_name" or "selected_school" is present.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void initView() {

        //清除
        cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdText.setText("");
                //改变列表内容
                schoolList = new ArrayList<School>();
                schoolListAdapter.notifyDataSetChanged(schoolList);
                noDataLayout.setVisibility(View.GONE);
            }
        });

        //取消
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //弹出创建班级内的选择城市列表
        changeCityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This request code is matched in onActivityResult to take the chosen city.
                startActivityForResult(new Intent(SearchSchoolActivity.this, SelectCityActivity.class), RequestCodeInfo.CITY_SELECT_CODE);
            }
        });

        // Picking a row returns the School object under "selected_school" along with the city,
        // then closes the screen.
        schoolListAdapter = new SchoolListAdapter(this, schoolList, new SchoolListAdapter.SelectCallBack() {
            @Override
            public void select(School school) {
                Intent intent = new Intent();
                intent.putExtra("selected_school", school);
                intent.putExtra("selected_city_name", cityName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        schoolListView.setAdapter(schoolListAdapter);

        searchEdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit sends a fresh request; clearing the box instead empties the
                // list and hides both the empty view and the clear icon.
                if (s.length() > 0) {
                    // searchText must be set before getSchoolList, which sends it as schoolName.
                    searchText = searchEdText.getText().toString();
                    cancelImg.setVisibility(View.VISIBLE);
                    getSchoolList();
                } else {
                    //清空学校列表内容
                    schoolList = new ArrayList<School>();
                    schoolListAdapter.notifyDataSetChanged(schoolList);
                    noDataLayout.setVisibility(View.GONE);
                    cancelImg.setVisibility(View.INVISIBLE);
                }
            }
        });
        createSchoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSchoolClick();
            }
        });
    }

    /**
     * Builds a BaseHttpTask whose data callback parses the JSON into schools, whose success
     * callback shows them and whose fail callback toasts the server message.
     */
    public void getSchoolList() {
        // Without a city no request is made and the current list stays as it is.
        if (Validators.isEmpty(cityName)) {
            return;
        }
        BaseHttpTask schoolTask = new BaseHttpTask(this, false);
        schoolTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The object here is the list returned by the data callback below.
                schoolList = (List<School>) results.getObject();
                // Example: a response with 15 schools keeps the first 10; subList gives a view
                // over them, not a copy.
                if (schoolList.size() > 10) {
                    schoolList = schoolList.subList(0, 10);
                }
                schoolListAdapter.notifyDataSetChanged(schoolList);
                // No schools shows the empty view with its create button and hides the separate
                // create bar; any result does the reverse.
                if (Validators.isEmpty(schoolList)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    createSchoolLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    createSchoolLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        schoolTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(SearchSchoolActivity.this, results.getMessage());
            }
        });
        schoolTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getSchoolList(jsonObject);
            }
        });
        // The endpoint sits under the base URL from the logged-in user's website config.
        String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/selectSchool.htm";
        Params params = new Params(httpUrl);
        HashMap<String, Object> parasMap = new HashMap();
        parasMap.put("rName", cityName);
        parasMap.put("schoolName", searchText);
        Params param = new Params(parasMap);
        // The first Params carries the URL and the second the form fields rName and schoolName.
        schoolTask.execute(params, param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled city pick leaves the old city. A new city does not rerun the search; the
        // next text edit uses it.
        if (resultCode == RESULT_OK && requestCode == RequestCodeInfo.CITY_SELECT_CODE) {
            cityName = data.getStringExtra("selected_city_name");
            cityTextView.setText(cityName);
        }
    }
}
