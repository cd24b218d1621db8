/*
 * Shows a swipeable gallery of image addresses passed in the launching intent, one
 * ViewImageFragment per page, with a text indicator of the current page and the total. onCreate
 * reads the start index, the URL array and a load type from the intent, builds the adapter, then
 * moves to the start page. The load type is not used here; it is passed unchanged to every page
 * fragment.
 */
package com.velvotro.landing.activity.viewimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.view.HackyViewPager;

public class ViewImageActivity extends FragmentActivity {

    /**
     * Intent extra keys: the zero-based start page, the String array of image addresses, and the
     * int load type (one of the LOADTYPE_ constants, or 0 when absent).
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String PARAM_LOADTYPE = "param.loadtype";
    //1：自己相册里面的图片
    public static final int LOADTYPE_SHARE_SELECTED_IMAGE = 1;
    //2：分享到班级圈的网络图片
    public static final int LOADTYPE_SHARE_CLASSCIRCLE_IMAGE = 2;
    //3：分享到班级圈的本地图片
    public static final int LOADTYPE_SHARE_CLASSCIRCLE_LOCAL_IMAGE = 3;
    //4：聊天消息
    public static final int LOADTYPE_CHAT = 4;

    private static final String STATE_POSITION = "STATE_POSITION";
    private HackyViewPager viewPager;
    private TextView indicator;
    private int pagerPosition;
    private int loadType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager);

        Intent intent = getIntent();
        pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
        String[] urls = intent.getStringArrayExtra(EXTRA_IMAGE_URLS);
        //获取加载类型,默认为0
        loadType = intent.getIntExtra(PARAM_LOADTYPE, 0);

        viewPager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);


        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        viewPager.setAdapter(pagerAdapter);
        // Page 1 is shown first; when the start position is not 0, setCurrentItem below fires
        // onPageSelected, which rewrites the text.
        indicator.setText(getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so it is shifted by one for display; the third of five
                // pages gives 3 and 5.
                indicator.setText(getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter().getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // After recreation the saved page replaces the intent index.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        viewPager.setCurrentItem(pagerPosition);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A missing URL array gives an empty pager.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are created on demand and may be recreated, so each gets its URL and load type
            // through arguments.
            return ViewImageFragment.newInstance(fileList[position], loadType);
        }

    }

}
