/*
 * Lets the user pick a school in a city passed in by the caller, and returns the choice as an
 * activity result. onCreate reads the city name, wires the title and the change-city and search
 * taps, then getSchoolList fetches that city's schools over HTTP and shows at most ten. Picking a
 * row, or getting a result back from the search screen, sends the school and city back with
 * RESULT_OK and closes this screen. A result from the city picker replaces cityName and reloads
 * the list. cityName is the state shared by the fetch, the search launch and every returned
 * result.
 */
package com.velvotro.landing.activity.crateclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlectSchoolActivity extends BaseActivity {
	@InjectView(R.id.title)
	private TextView title;// 标题
	@InjectView(R.id.returnBtn)
	private ImageButton returnBtn;

	@InjectView(R.id.cityText)
	private TextView cityText;// 城市名称

	@InjectView(R.id.schoolList)
	private ListView schoolListView;// 学校列表
	@InjectView(R.id.changeCityLayout)
	private LinearLayout changeCityLayout;
	@InjectView(R.id.searchEdText)
	private EditText searchEdText;

	private SchoolListAdapter schoolListAdapter;

	private School school;
	private String cityName;

	private String createdSchoolName;

	private List<School> schoolList = new ArrayList<School>();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.class_c_select_school);

		// May be null when the caller sends no city; getSchoolList then returns at once and the
		// list stays empty.
		cityName = getIntent().getStringExtra("selected_city_name");

		initTitle();
		initView();
		getSchoolList();
	}

	private void initTitle() {
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("选择学校");
	}

	private void initView() {
		changeCityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SlectSchoolActivity.this, SelectCityActivity.class), RequestCodeInfo.CITY_CHANGE_CODE);
			}
		});

		// Tapping the search box opens a separate search screen with the current city instead of
		// filtering here; its result comes back through onActivityResult.
		searchEdText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SlectSchoolActivity.this, SearchSchoolActivity.class);
				intent.putExtra("selected_city_name", cityName);
				startActivityForResult(intent, RequestCodeInfo.SCHOOL_SEARCH_CODE);
			}
		});
	}

	/**
	 * Called from onCreate and after each city change; it builds a new adapter on the current
	 * schoolList each time, and returns early without touching the view when cityName is empty.
	 */
	public void getSchoolList() {
		if (Validators.isEmpty(cityName)) {
			return;
		}
		cityText.setText(cityName);

		// Selecting a row ends this screen: the tapped School and the current city go back to the
		// caller with RESULT_OK.
		schoolListAdapter = new SchoolListAdapter(this, schoolList, new SchoolListAdapter.SelectCallBack() {
			@Override
			public void select(School school) {
				Intent intent = new Intent();
				intent.putExtra("selected_school", school);
				intent.putExtra("selected_city_name", cityName);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		schoolListView.setAdapter(schoolListAdapter);

		// The callbacks are set before execute: the data callback parses the response JSON with
		// JsonEntityUtils, and the success callback casts results.getObject() to a School list.
		BaseHttpTask schoolTask = new BaseHttpTask(this, false);
		schoolTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Results results) {
				schoolList = (List<School>) results.getObject();
				// Caps the list at ten, so a response of 25 schools shows only the first 10; a
				// null or empty list is passed on as is.
				if (!Validators.isEmpty(schoolList) && schoolList.size() > 10) {
					schoolList = schoolList.subList(0, 10);
				}
				schoolListAdapter.notifyDataSetChanged(schoolList);
			}
		});

		schoolTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Results results) {
				ToastUtils.displayTextShort(SlectSchoolActivity.this, results.getMessage());
			}
		});

		schoolTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject dataObj) throws JSONException {
				return JsonEntityUtils.getSchoolList(dataObj);
			}
		});

		// Builds the endpoint from the base URL in the logged-in user's website config.
		String httpUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/class/selectSchool.htm";

		Params httpParams = new Params(httpUrl);

		Map<String, Object> params = new HashMap<String, Object>();
		// The city name is the only request parameter.
		params.put("rName", cityName);

		Params dataParams = new Params(params);
		schoolTask.execute(httpParams, dataParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as the user backing out, leave this screen and its
		// city unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCodeInfo.CITY_CHANGE_CODE) {
				cityName = data.getStringExtra("selected_city_name");
				getSchoolList();
			} else if (requestCode == RequestCodeInfo.SCHOOL_SEARCH_CODE) {
				school = (School) data.getSerializableExtra("selected_school");
				createdSchoolName = data.getStringExtra("created_school_name");
				cityName = data.getStringExtra("selected_city_name");
				
				Intent intent = new Intent();
				intent.putExtra("selected_school", school);
				intent.putExtra("created_school_name", createdSchoolName);
				intent.putExtra("selected_city_name", cityName);
				
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

}
