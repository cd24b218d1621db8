/*
 * Lets the user type part of a city name, lists matching cities from the local database while they
 * type, and returns the tapped city's name to the activity that started it. Each text change
 * queries CityDao, stores the result in cityList and pushes that list to the adapter, showing the
 * no-data layout when the query finds nothing. Tapping a city sets RESULT_OK with the name under
 * selected_city_name and finishes. The clear icon resets the search, and the cancel text closes
 * the screen without a result.
 */
package com.velvotro.landing.activity.crateclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.createclassadapter.CityListAdapter;
import com.velvotro.landing.db.CityDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.City;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询城市界面
 */
public class SearchCityActivity extends BaseActivity {

    @InjectView(R.id.noDataLayout)
    private LinearLayout noDataLayout;

    @InjectView(R.id.noDataImage)
    private ImageView noDataImage;

    @InjectView(R.id.noDataText)
    private TextView noDataText;

    /**
     * 搜索输入框
     */
    @InjectView(R.id.searchEdText)
    private EditText searchEdText;

    /**
     * 清空按钮
     */
    @InjectView(R.id.cancelImg)
    private ImageView cancelImg;

    /**
     * 取消按钮
     */
    @InjectView(R.id.cancelText)
    private TextView cancelText;

    /**
     * 搜索结果列表
     */
    @InjectView(R.id.retCityList)
    private ListView retCityListView;

    /**
     * The DAO and an empty list are created in the constructor, so both exist before onCreate
     * hands cityList to the adapter.
     */
    private CityDao cityDao;
    private List<City> cityList;
    private CityListAdapter cityListAdapter;

    public SearchCityActivity() {
        cityDao = DBManager.getCityDao();
        cityList = new ArrayList<City>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_c_search_city);

        initView();
        initEmptyView();

    }

    /**
     * Fills in the no-data layout's image and text once; its visibility is switched later by the
     * search logic.
     */
    private void initEmptyView() {
        noDataImage.setVisibility(View.VISIBLE);
        noDataImage.setBackgroundResource(R.drawable.img_createclass_nodate);
        noDataText.setText("无搜索结果，请更换关键字");
    }

    private void initView() {

        cancelImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged with a zero length, which runs
                // that method's empty branch as well.
                searchEdText.setText("");
                cityList = new ArrayList<City>();
                cityListAdapter.notifyDataSetChanged(cityList);
                noDataLayout.setVisibility(View.GONE);
            }

        });

        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter calls select with the tapped City, and its name is returned in the result
        // intent.
        cityListAdapter = new CityListAdapter(this, cityList, new CityListAdapter.SelectCallBack() {

            @Override
            public void select(City city) {
                Intent intent = new Intent();
                intent.putExtra("selected_city_name", city.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //设置查询出来的城市列表
        retCityListView.setAdapter(cityListAdapter);

        //编辑框文字监听
        searchEdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text queries with the whole field's text. Empty text hides the clear
                // icon, empties the list and hides the no-data layout, so no message shows before
                // the user types; typing one letter runs a query, and deleting it returns to that
                // blank state.
                if (s.length() > 0) {
                    String stext = searchEdText.getText().toString();
                    cancelImg.setVisibility(View.VISIBLE);
                    cityList = cityDao.getCityListByText(stext);
                    cityListAdapter.notifyDataSetChanged(cityList);
                    if (Validators.isEmpty(cityList)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                } else {
                    // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                    cancelImg.setVisibility(View.INVISIBLE);
                    cityList = new ArrayList<City>();
                    cityListAdapter.notifyDataSetChanged(cityList);
                    noDataLayout.setVisibility(View.GONE);
                }
            }
        });

    }


}
