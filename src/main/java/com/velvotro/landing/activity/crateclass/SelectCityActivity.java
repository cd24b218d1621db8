/*
 * Shows a sectioned list of cities read from the local CityDao: a current-city entry, a hot-city
 * block, then one section per run of equal pinyin values, with a letter bar on the right that
 * scrolls to a section. indexMap links each bar letter to its header's position, built once in
 * initView. After the fine-location permission is granted, an AMap client reports the position
 * every five seconds. Each report rebuilds the whole list, and the bar with it, to refresh the
 * current city. Tapping the search box opens SearchCityActivity, and its chosen city is passed
 * straight back to this screen's caller under "selected_city_name".
 */
package com.velvotro.landing.activity.crateclass;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.createclassadapter.AllCityListAdapter;
import com.velvotro.landing.common.RequestCodeInfo;
import com.velvotro.landing.db.CityDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.BaseMenuDto;
import com.velvotro.landing.entity.City;
import com.velvotro.landing.entity.ComplexMenuDto;
import com.velvotro.landing.entity.ItemMenuDto;
import com.velvotro.landing.entity.SplitMenuDto;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.PermissionUtils;
import com.velvotro.landing.view.LetterSearchBar;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SelectCityActivity extends BaseActivity implements AMapLocationListener{


    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private ImageButton returnBtn;
    /**
     * 选择城市
     */
    @InjectView(R.id.searchEdText)
    private EditText searchEdText;
    /**
     * 城市列表
     */
    @InjectView(R.id.allCityList)
    private ListView allCityListView;

    @InjectView(R.id.listViewArea)
    private RelativeLayout listViewArea;

    /**
     * Obtained from DBManager when the activity object is created, before onCreate runs.
     */
    private CityDao cityDao = DBManager.getCityDao();
    /**
     * City from the latest location report, or a placeholder text when there is no fix; null until
     * the first report.
     */
    private String currentLocation;

    private AMapLocationClient mLocationClient;

    private AMapLocationClientOption mLocationOption;
    /**
     * Maps each bar letter, including the "当" and "热" keys, to the list position of its section
     * header.
     */
    private HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
    private AllCityListAdapter allCityListAdapter;
    /**
     * Bar now attached to listViewArea, kept so a rebuild can remove it before adding a new one.
     */
    private LetterSearchBar currentLetterSearchBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_c_select_city);
        initTitle();
        initView();
        // When the permission is not yet held, location starts later from
        // onRequestPermissionsResult once the grant arrives.
        boolean isHasPermission = PermissionUtils.checkAndApplyfPermissionActivity(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        if (isHasPermission) {
            initLocation();
        }

    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("选择城市");
    }

    private void initView() {
        searchEdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This request code is matched in onActivityResult, which forwards the searched
                // city to this screen's caller.
                startActivityForResult(new Intent(SelectCityActivity.this, SearchCityActivity.class), RequestCodeInfo.CITY_SEARCH_CODE);
            }
        });


        // The bar added while building the list uses indexMap, which must be filled from the same
        // list before any letter is touched.
        List<BaseMenuDto> cityMenuDtoList = getCityMenuDtoList();
        initLetterIndex(cityMenuDtoList);

        allCityListAdapter = new AllCityListAdapter(this, cityMenuDtoList);
        allCityListView.setAdapter(allCityListAdapter);
    }

    /**
     * 获取城市列表
     */
    private List<BaseMenuDto> getCityMenuDtoList() {
        List<BaseMenuDto> cityMenuDtoList;
        // Type 1 rows feed the hot-city block and type 2 rows feed the full alphabetic part.
        List<City> cityList = cityDao.getCityListByType(1);
        List<City> allCityList = cityDao.getCityListByType(2);
        // With no type 2 cities the result is an immutable empty list, with no current or hot
        // sections and no letter bar.
        if (Validators.isEmpty(allCityList)) {
            cityMenuDtoList = Collections.emptyList();
        } else {
            cityMenuDtoList = new ArrayList<BaseMenuDto>();
            List<String> letters = new ArrayList<String>();
            letters.add("当");
            cityMenuDtoList.add(new SplitMenuDto("当前城市"));
            // Before the first location report this entry holds null.
            cityMenuDtoList.add(new ComplexMenuDto(1, currentLocation));
            letters.add("热");
            cityMenuDtoList.add(new SplitMenuDto("热门城市"));
            cityMenuDtoList.add(new ComplexMenuDto(2, cityList));
            // Headers are added only where the pinyin value changes from the previous city, so
            // grouping follows the DAO's order. Example: values A, A, B give headers A and B and
            // three city rows. Equal values that are not adjacent would make two headers with the
            // same name, and indexMap keeps the later one.
            for (int i = 0; i < allCityList.size(); i++) {
                City city = allCityList.get(i);
                String firstLetter = city.getPinyin();
                if (i == 0) {
                    letters.add(firstLetter);
                    SplitMenuDto splitMenuDto = new SplitMenuDto(firstLetter);
                    cityMenuDtoList.add(splitMenuDto);
                } else if (!firstLetter.equals(allCityList.get(i - 1).getPinyin())) {
                    letters.add(firstLetter);
                    SplitMenuDto splitMenuDto = new SplitMenuDto(firstLetter);
                    cityMenuDtoList.add(splitMenuDto);
                }
                cityMenuDtoList.add(new ItemMenuDto(city.getName()));
            }
            //列表右侧的字母导航
            if (!Validators.isEmpty(letters)) {
                // The bar holds the same letters in the same order as the headers, so each touched
                // letter can be looked up in indexMap.
                LetterSearchBar letterSearchBar = new LetterSearchBar(this, letters.toArray(new String[letters.size()]), 20f);
                int DP13 = (int) DisplayUtils.getPxByDp(13f);
                // 13dp wide, right-aligned with a 12dp right margin and centred vertically over
                // the list.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DP13, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.setMargins(0, 0, (int) DisplayUtils.getPxByDp(12f), 0);
                lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                letterSearchBar.setLayoutParams(lp);
                // Every location report calls this method, so the old bar is removed first to keep
                // only one on screen.
                if (currentLetterSearchBar != null) {
                    listViewArea.removeView(currentLetterSearchBar);
                }
                listViewArea.addView(letterSearchBar);
                currentLetterSearchBar = letterSearchBar;

                setLetterBar(letterSearchBar);
                letterSearchBar.setVisibility(View.VISIBLE);
            }
        }
        return cityMenuDtoList;
    }

    private void initLetterIndex(List<BaseMenuDto> cityMenuDtoList) {
        indexMap = new HashMap<String, Integer>();
        int n = cityMenuDtoList.size();
        for (int i = 0; i < n; i++) {
            BaseMenuDto objMenuDto = cityMenuDtoList.get(i);
            if (objMenuDto instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto) objMenuDto;
                // The two fixed headers map to the short keys used on the bar; pinyin headers map
                // under their own text, which equals their bar letter.
                if (splitMenuDto.getName().startsWith("当前")) {
                    indexMap.put("当", i);
                } else if (splitMenuDto.getName().startsWith("热门")) {
                    indexMap.put("热", i);
                } else {
                    indexMap.put(splitMenuDto.getName(), i);
                }
            }
        }
    }


    /**
     * 字母导航栏监听
     */
    private void setLetterBar(LetterSearchBar letterSearchBar) {
        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {
            @Override
            public void letterChange(String letter) {
                Integer indexInteger = indexMap.get(letter);
                // A letter with no header, such as one from an empty list, is ignored.
                if (indexInteger != null) {
                    int index = indexInteger;
                    allCityListView.setSelection(index);
                }

            }
        });
    }


    /**
     * 定位
     */
    private void initLocation() {
        // initOption must run before initClient, which hands mLocationOption to the new client.
        initOption();
        initClient();
        mLocationClient.startLocation();
    }

    private void initOption() {
        // The null guards let initLocation run again, for example after a permission result,
        // without creating a second option or client.
        if (mLocationOption == null) {
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //不只取最近3s内精度最高的一次定位结果
            mLocationOption.setOnceLocationLatest(false);
            //持续定位，不只获取一次定位结果
            mLocationOption.setOnceLocation(false);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(5000);
            //设置返回地址信息
            mLocationOption.setNeedAddress(true);

            mLocationOption.setWifiActiveScan(true);
            //不允许模拟位置
            mLocationOption.setMockEnable(false);
            //设置网络请求超时时间,单位毫秒
            mLocationOption.setHttpTimeOut(10000);
            //关闭缓存机制
            mLocationOption.setLocationCacheEnable(false);
        }
    }

    private void initClient() {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            // This activity receives the reports in onLocationChanged.
            mLocationClient.setLocationListener(this);
            mLocationClient.setLocationOption(mLocationOption);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            currentLocation = "未获取到位置";
        } else {
            // A latitude or longitude of exactly 0 counts as no fix and shows the placeholder text
            // instead of a city.
            if (aMapLocation.getLatitude() == 0 || aMapLocation.getLongitude() == 0) {
                currentLocation = "未获取到位置";
            } else {
                currentLocation = aMapLocation.getCity();
            }
        }
        //刷新当前城市
        if (allCityListAdapter != null) {
            List<BaseMenuDto> cityMenuDtoList = getCityMenuDtoList();
            allCityListAdapter.notifyDataSetChanged(cityMenuDtoList);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any request code reaching here is handled: a grant starts location and a refusal shows
        // which permissions are missing.
        if (PermissionUtils.checkPermission(grantResults)) {
            initLocation();
        } else {
            PermissionUtils.showPermissionsToast(this, permissions);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == RequestCodeInfo.CITY_SEARCH_CODE) {
            // The extra is read as Serializable and cast, which works for a String extra, and is
            // passed back under the same key that SearchSchoolActivity reads.
            String selectedCityName = (String) data.getSerializableExtra("selected_city_name");
            Intent intent = new Intent();
            intent.putExtra("selected_city_name", selectedCityName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates stopped in onPause start again when the screen is back.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops periodic reports while the screen is hidden so the list is not rebuilt in the
        // background.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            // Releases the client; it is only created once location has been started.
            mLocationClient.onDestroy();
        }
    }

}
