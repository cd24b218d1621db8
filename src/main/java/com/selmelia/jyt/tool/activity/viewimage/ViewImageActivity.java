/*
 * Shows a pager of full-screen images. The launching intent supplies a start index, an array of
 * image URL strings and a load type, and the adapter builds one ViewImageFragment per URL. A
 * "current of total" indicator follows the selected page. The current page is kept across
 * recreation through the saved-instance bundle, and that saved value overrides the index from the
 * intent. Every page receives the same load type, unchanged.
 */
package com.selmelia.jyt.tool.activity.viewimage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.view.HackyViewPager;

public class ViewImageActivity extends FragmentActivity {
	/**
	 * 通用
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Callers put these extras on the intent; a missing index defaults to 0, and a missing URL
	 * array gives a pager with no pages.
	 */
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	/**
	 * 分享列表界面点击查看大图
	 */
	public static final int LOADTYPE_SHARE_SELECTED_IMAGE = 0x01;// 分享列表界面点击查看大图
	public static final int LOADTYPE_SHARE_CLASSCIRCLE_IMAGE = 0x02;// 班级圈或个人圈查看大图
	public static final int LOADTYPE_SHARE_CLASSCIRCLE_LOCAL_IMAGE = 0x03;// 班级圈或个人圈查看大图(本地图片)
	public static final int LOADTYPE_CHAT = 0x04;// 聊天查看大图
	/**
	 * When this extra is missing the load type defaults to 0, which matches none of the constants
	 * above.
	 */
	public static final String PARAM_LOADTYPE = "param.loadtype";// 查看大图需要判断来自哪个页面或组件

	private HackyViewPager viewPager;
	private TextView indicator;

	private int pagerPosition;
	private int loadType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.jyt_image_pager);

		// 初始化
		Intent intent = getIntent();
		pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
		String[] fileList = intent.getStringArrayExtra(EXTRA_IMAGE_URLS);
		loadType = intent.getIntExtra(PARAM_LOADTYPE, 0);

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);

		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), fileList);
		viewPager.setAdapter(mAdapter);
		// The indicator starts at page 1. For a non-zero start position, the later setCurrentItem
		// call fires onPageSelected and corrects it.
		indicator.setText(getString(R.string.jyt_viewpager_indicator, 1, viewPager.getAdapter().getCount()));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The position is zero-based, hence the +1; for example the third page arrives as
				// 2 and shows as 3 of the count.
				indicator.setText(getString(R.string.jyt_viewpager_indicator, position + 1, viewPager.getAdapter().getCount()));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		// The saved position wins over the intent index, so recreation returns to the page that
		// was showing.
		if(savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		viewPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same key in onCreate.
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
	}

	/**
	 * The state adapter does not keep every page's fragment alive; pages that leave the view are
	 * destroyed and their state is saved.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null array, from a missing extra, counts as zero pages.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList[position];
			// Reads the enclosing activity's loadType, so every page shares one value.
			return ViewImageFragment.newInstance(url, loadType);
		}

	}

}
