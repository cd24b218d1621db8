/*
 * Shows a three-page first-run guide in a ViewPager with a row of dot indicators, then sends the
 * user to LoginActivity. initView inflates each page layout, records its picture view, adds a
 * matching dot and installs the adapter. As pages change, onPageSelected records the position and
 * highlights the matching dot. Only on the last page does it show the enter button in place of the
 * skip link and dots. Both buttons open LoginActivity with system_auto_login set to the string
 * "false" and finish this screen; back closes every activity.
 */
package com.velvotro.landing.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.adapter.WelcomPageAdapter;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.model.ActivityManager;
import com.velvotro.landing.utils.DisplayUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

public class GatewayActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = GatewayActivity.class
            .getSimpleName();

    // 跳过
    @InjectView(R.id.jump_over)
    private TextView jumpOver;

    // 进入按钮
    @InjectView(R.id.gateway_JoinBtn)
    private TextView joinBtn;

    @InjectView(R.id.gateway_viewpage)
    private ViewPager viewPager;

    // 指示器小圆点区域
    @InjectView(R.id.gateway_indicator)
    private LinearLayout indicatorLayout;

    @InjectView(R.id.gateway_btnarea)
    private LinearLayout btnArea;

    private ArrayList<View> views = new ArrayList<View>();
    private PagerAdapter pagerAdapter;
    /**
     * Layouts for the guide pages in display order; set in onCreate before initView, whose dot
     * array and loop take their size from it.
     */
    private int[] pageViewIds;// 引导页面ID
    private ImageView[] indicators = null;

    private ImageView pic1;
    private ImageView pic2;
    private ImageView pic3;


    private int screenWidth;
    /**
     * Position last reported by onPageSelected, starting at 0.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gateway_page);

        pageViewIds = new int[] {
                R.layout.gateway_page1, //
                R.layout.gateway_page2, //
                R.layout.gateway_page3 };

        initView();
        initListener();
    }

    /**
     * 重写返回键方法
     */
    @Override
    protected void onBackPress() {
        // Back does not return to an earlier screen; finishAllActivity closes all of them.
        ActivityManager.finishAllActivity();
    }

    /**
     * 初始化界面，包括图片资源初始化
     */
    private void initView() {
        // One dot per page, so the dot count equals the page count.
        indicators = new ImageView[pageViewIds.length];

        // 小圆点间距
        int outerMargins = (int) DisplayUtils.getPxByDp(10);
        // 获得屏幕分辨率大小
        screenWidth = DisplayUtils.getDisplayMetrics().widthPixels;
        // 设置底部尺寸
        btnArea.getLayoutParams().height = (int) DisplayUtils.getRealPx(90);

        // 实例化小圆点的linearParams参数对象
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置小圆点左右之间的间隔
        linearParams.leftMargin = outerMargins;
        // One LayoutParams object is shared by all dots, so changing its margins later would move
        // every dot.
        linearParams.rightMargin = outerMargins;
        // Index i ties together page layout i, dot i and the picture field that findViews fills
        // for case i.
        for (int i = 0; i < pageViewIds.length; i++) {
            // 加载布局文件
            View view = getLayoutInflater().inflate(pageViewIds[i], null);

            // 根据ID获取组件
            findViews(i, view);

            views.add(view);

            // 初始化指示器小圆点
            indicators[i] = new ImageView(this);
            indicators[i].setLayoutParams(linearParams);
            indicators[i].setBackgroundResource(R.drawable.img_ydy_yd);
            if (i == 0) {
                // Dot 0 starts selected because the page listener is attached after the adapter,
                // so no onPageSelected call arrives for the first page.
                indicators[i].setBackgroundResource(R.drawable.img_ydy_yd_sel);
            }
            // 把指示器小圆点加载到viewgroup（即指示器小圆点布局文件id）
            indicatorLayout.addView(indicators[i]);

        }


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, (int) DisplayUtils.getRealPx(576));
        // The adapter is given the inflated views in the same order as pageViewIds.
        pagerAdapter = new WelcomPageAdapter(views);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Page 0 is set up directly for the same reason the first dot is preselected.
        startAnimation(0);
    }

    private void initListener() {
        // 进入按钮点击监听
        joinBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extra is the string "false", not a boolean.
                Intent intent = new Intent(GatewayActivity.this, LoginActivity.class);
                intent.putExtra("system_auto_login", "false");
                startActivity(intent);
                finish();
            }
        });

        // 实现Jump Over按钮点击监听接口
        jumpOver.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(GatewayActivity.this, LoginActivity.class);
                intent.putExtra("system_auto_login", "false");
                startActivity(intent);
                finish();

            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    @SuppressLint("NewApi")
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only acts while the last selected page is 2, the final guide page.
        if (index == 2) {
            int x = 0;
            if (position == 2) {
                x = -positionOffsetPixels;
            } else if (position == 1) {
                x = screenWidth - positionOffsetPixels;
            }

            if (Build.VERSION.SDK_INT <= 10) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(x / 2, 0);
                matrix.postTranslate(x, 0);

            }

        }
    }

    @Override
    public void onPageSelected(int position) {
        index = position;
        // Example with three pages: position 2 selects dot 2, hides the skip link and dots and
        // shows the enter button; positions 0 and 1 do the reverse. The visibility calls repeat on
        // each pass but give the same result.
        for (int i = 0; i < indicators.length; i++) {
            if (position != i) {
                indicators[i].setBackgroundResource(R.drawable.img_ydy_yd);

            } else {
                indicators[i].setBackgroundResource(R.drawable.img_ydy_yd_sel);
            }
            // 根据ViewPager滑动位置设置“跳过”组件的显示或隐藏
            // 根据ViewPager滑动位置设置进入按钮的显示或隐藏
            if (position == indicators.length - 1) {
                jumpOver.setVisibility(View.GONE);
                joinBtn.setVisibility(View.VISIBLE);
                indicatorLayout.setVisibility(View.GONE);
            } else {
                jumpOver.setVisibility(View.VISIBLE);
                joinBtn.setVisibility(View.GONE);
                indicatorLayout.setVisibility(View.VISIBLE);
            }
        }
        startAnimation(position);
    }

    /**
     * @param position 页面切换后的位置
     */
    private void startAnimation(int position) {
        List<ImageView> images = new ArrayList<ImageView>();
        // Positions 0 and 1 each put their page's picture into the list; position 2 matches no
        // case.
        switch (position) {
            case 0:
                // 第一页
                images.clear();
                images.add(pic1);
                break;

            case 1:
                // 第二页
                images.clear();
                images.add(pic2);

                break;

        }
    }

    /**
     * 根据ID获取组件
     *
     * @param i
     * @param view
     */
    private void findViews(int i, View view) {

        // Only indices 0 to 2 assign a picture; findViewById gives null if the layout lacks that
        // id.
        switch (i) {
            case 0:
                pic1 = (ImageView) view.findViewById(R.id.pic1);
                break;

            case 1:
                pic2 = (ImageView) view.findViewById(R.id.pic2);
                break;

            case 2:
                pic3 = (ImageView) view.findViewById(R.id.pic3);
                break;
        }
    }
}
