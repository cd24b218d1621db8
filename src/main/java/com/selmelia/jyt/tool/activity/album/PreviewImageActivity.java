/*
 * Full-screen pager for previewing album images, where the user can also toggle which ones are
 * selected. The image list comes either from the shared selection map in TempAlbumResource, when
 * no bucket id is passed, or from the AlbumHelper bucket named by EXTRA_BUCKET_ID. Each page is a
 * PreviewImageFragment built by the inner adapter, and tapping an image slides the header and the
 * bottom select bar out of view or back in. The check button reads and edits
 * TempAlbumResource.mTempAlbumImageMap for the image at currentPosition and refreshes the "完成"
 * counter. Both the return and finish buttons end the activity with RESULT_OK and a boolean
 * "isComplete" extra.
 */
package com.selmelia.jyt.tool.activity.album;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.common.AppConstants;
import com.selmelia.jyt.tool.entity.ImageBucket;
import com.selmelia.jyt.tool.entity.ImageItem;
import com.selmelia.jyt.tool.helper.AlbumHelper;
import com.selmelia.jyt.tool.utils.StatusBarUtil;
import com.selmelia.jyt.tool.view.HackyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PreviewImageActivity extends FragmentActivity {

    /**
     * Intent extra keys read in onCreate. STATE_POSITION and CURRENT_POSITION are only used inside
     * the saved-state Bundle.
     */
    public static final String PARAM_LIMITSELECT = "param.limitselect";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_BUCKET_ID = "bucket_id";
    private static final String STATE_POSITION = "STATE_POSITION";
    private static final String CURRENT_POSITION = "CURRENT_POSITION";

    @BindView(R.id.frameHead)
    RelativeLayout frameHead;

    @BindView(R.id.returnBtn)
    ImageButton returnBtn;

    @BindView(R.id.indicator)
    TextView indicator;

    @BindView(R.id.rightBtn)
    TextView rightBtn;

    @BindView(R.id.pager)
    HackyViewPager viewPager;

    /**
     * Index of the page to show first, taken from the intent or from saved state. It is passed to
     * setCurrentItem once.
     */
    private int pagerPosition;
    @BindView(R.id.select_layout)
    RelativeLayout selectLayout;
    @BindView(R.id.select_pic)
    RelativeLayout selectPic;
    @BindView(R.id.selectBtn)
    Button selectBtn;
    @BindView(R.id.select_text)
    TextView selectText;

    private String bucketId = "";
    /**
     * Maximum number of selected images, where -1 means no limit. It is used both for the limit
     * check and for the counter text format.
     */
    private int limitSelect = -1;
    /**
     * Images backing the pager. The list object is handed to the adapter, so it is filled before
     * setAdapter and not replaced afterwards.
     */
    private List<ImageItem> imageList = new ArrayList<ImageItem>();
    /**
     * Page that is on screen now, kept in sync by onPageSelected. The select toggle and the finish
     * button read the image at this index.
     */
    private int currentPosition = 0;

    /**
     * Whether the header and select bar are visible. Each image tap flips it and plays the
     * matching slide animation.
     */
    private boolean isShowTitle = true;

    private Unbinder unbinder;

    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setTranslucentStatus(this);
        // If the dark status-bar theme cannot be applied, a translucent dark status-bar color is
        // set instead, so the bar stays readable over the images.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        super.onCreate(savedInstanceState);
        View main = LayoutInflater.from(this).inflate(R.layout.jyt_preview_image_pager, null);
        setContentView(main);

        unbinder = ButterKnife.bind(this);

        // 初始化头部
        RelativeLayout frameHead = (RelativeLayout) findViewById(R.id.frameHead);
        // The status bar is translucent, so the header is padded down by its height to keep the
        // buttons below it.
        frameHead.setPadding(0, AppConstants.statusBarHeight, 0, 0);

        // 获得初始显示的位置
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        bucketId = getIntent().getStringExtra(EXTRA_BUCKET_ID);
        limitSelect = getIntent().getIntExtra(PARAM_LIMITSELECT, -1);

        // Starts at the requested index, so a finish or select tap made before any swipe acts on
        // the image that is shown.
        currentPosition = pagerPosition;

        // bucketId 为空时预览已选中的图片
        if (Validators.isEmpty(bucketId)) {
            // Preview of the current selection: the map's values are copied and sorted by
            // selectedTime in ascending order, so pages follow the order of selection. For
            // example, times 200, 50 and 120 become 50, 120, 200.
            imageList.clear();
            imageList.addAll(TempAlbumResource.mTempAlbumImageMap.values());
            Collections.sort(imageList, new Comparator<ImageItem>() {
                @Override
                public int compare(ImageItem lhs, ImageItem rhs) {
                    if (lhs.selectedTime > rhs.selectedTime) {
                        return 1;
                    } else if (lhs.selectedTime < rhs.selectedTime) {
                        return -1;
                    }
                    return 0;
                }
            });
        } else {

            // 加入包含所有图片的相册后，取出对应相册的图片
            Map<String, ImageBucket> bucketMap =
                    AlbumHelper.getHelper().getImagesBucketMapSortByDatemodify(false);
            List<ImageItem> imageItemList =
                    AlbumHelper.getHelper().getImageItemListSortByDatemodify(false);
            // A synthetic "bucke.all" bucket holding every image is added next to the real
            // buckets, so callers can pass that id to browse all images. Any other bucketId must
            // be a key of the returned map.
            ImageBucket imageBucket = new ImageBucket();
            imageBucket.bucketId = "bucke.all";
            imageBucket.bucketName = "所有图片";
            imageBucket.imageList = imageItemList;
            bucketMap.put("bucke.all", imageBucket);

            imageList.clear();
            imageList.addAll(bucketMap.get(bucketId).imageList);
        }

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isComplete", false);
                // "isComplete" false means the user backed out, and the selection map
                // is left as it is.
                setResult(RESULT_OK, intent);
                finish();
            }

        });

        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If nothing is selected, the current image is added before finishing, so a
                // "complete" result always carries at least one image.
                if (TempAlbumResource.mTempAlbumImageMap.size() == 0) {
                    ImageItem imageItem = imageList.get(currentPosition);
                    TempAlbumResource.mTempAlbumImageMap.put(imageItem.imageId, imageItem);
                }

                Intent intent = new Intent();
                intent.putExtra("isComplete", true);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        // The adapter creates one PreviewImageFragment per entry of imageList. The indicator below
        // is then initialised from the adapter count, for example "3/12" for index 2 of 12 images.
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageList));

        indicator.setText(getString(R.string.jyt_viewpager_indicator, pagerPosition + 1, viewPager
                .getAdapter().getCount()));

        // 更新下标
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int currentItem) {
                // Recorded so the select toggle and the finish button target the page that was
                // just swiped to.
                currentPosition = currentItem;
                indicator.setText(getString(R.string.jyt_viewpager_indicator, currentItem + 1,
                        viewPager.getAdapter().getCount()));

                // 更新图片的选择状态
                if (TempAlbumResource.mTempAlbumImageMap.containsValue(imageList.get(currentItem))) {
                    selectBtn.setBackgroundResource(R.mipmap.jyt_checkbox_sel);
                } else {
                    selectBtn.setBackgroundResource(R.mipmap.jyt_checkbox);
                }
            }
        });

        // After recreation, the saved positions override those from the intent. This must run
        // before setCurrentItem below.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            currentPosition = savedInstanceState.getInt(CURRENT_POSITION);
        }

        // The page-change listener is registered above, so when this moves the pager to a
        // different page, onPageSelected updates the indicator and currentPosition.
        viewPager.setCurrentItem(pagerPosition);
        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // reloaded on every swipe.
        viewPager.setOffscreenPageLimit(3);

        // Sets the initial check state for the first page shown, because onPageSelected may not
        // fire for it.
        if (TempAlbumResource.mTempAlbumImageMap.containsValue(imageList.get(pagerPosition))) {
            selectBtn.setBackgroundResource(R.mipmap.jyt_checkbox_sel);
        } else {
            selectBtn.setBackgroundResource(R.mipmap.jyt_checkbox);
        }

        // One toggle handler is shared by the icon, the button and the label. It removes the image
        // if it is already selected; otherwise it adds it, stamped with the current time, unless
        // the limit is reached.
        View.OnClickListener selecttListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageItem itemSelected = imageList.get(currentPosition);
                if (TempAlbumResource.mTempAlbumImageMap.containsValue(itemSelected)) {
                    selectBtn.setBackgroundResource(R.mipmap.jyt_checkbox);
                    TempAlbumResource.mTempAlbumImageMap.remove(itemSelected.imageId);
                } else {
                    // With no limit (-1), the image is always added.
                    if (-1 == limitSelect) {
                        selectBtn.setBackgroundResource(R.mipmap.jyt_checkbox_sel);
                        itemSelected.selectedTime = System.currentTimeMillis();
                        TempAlbumResource.mTempAlbumImageMap.put(itemSelected.imageId, itemSelected);
                    } else {
                        // The limit is checked against the map size before adding. For example,
                        // with limitSelect 9 and 9 images already selected, the toast is shown and
                        // nothing changes.
                        if (TempAlbumResource.mTempAlbumImageMap.size() >= limitSelect) {
                            ToastUtils.displayTextShort(PreviewImageActivity.this, "你最多只能选择" + limitSelect
                                    + "张照片");
                        } else {
                            selectBtn.setBackgroundResource(R.mipmap.jyt_checkbox_sel);
                            itemSelected.selectedTime = System.currentTimeMillis();
                            TempAlbumResource.mTempAlbumImageMap.put(itemSelected.imageId, itemSelected);
                        }

                    }

                }

                // Refreshes the finish button text after every toggle, including a refused one.
                initCount();
            }

        };
        selectPic.setOnClickListener(selecttListener);
        selectBtn.setOnClickListener(selecttListener);
        selectText.setOnClickListener(selecttListener);

        initCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != unbinder) {
            unbinder.unbind();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the return button's handler, so the caller gets the same
        // isComplete=false result as a tap on that button.
        returnBtn.performClick();
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the pager's own current item and the tracked position, so both survive recreation.
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
        outState.putInt(CURRENT_POSITION, currentPosition);
    }

    /**
     * 初始化Counter显示
     */
    private void initCount() {
        rightBtn.setEnabled(true);

        int count = TempAlbumResource.mTempAlbumImageMap.size();
        // Counter format. With 3 selected and limitSelect 9 it reads "完成 (3/9)"; with no limit it
        // reads "完成 (3)"; with none selected it reads just "完成".
        if (count > 0) {// 有选中时
            if (-1 == limitSelect) {
                rightBtn.setText("完成 (" + count + ")");
            } else {
                rightBtn.setText("完成 (" + count + "/" + limitSelect + ")");
            }
        } else {
            rightBtn.setText("完成");
        }
    }

    /**
     * Pager adapter that builds one image fragment per list entry, keyed by position into the
     * shared imageList.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<ImageItem> fileList;

        public ImagePagerAdapter(FragmentManager fm, List<ImageItem> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public @NonNull
        Fragment getItem(int position) {
            // Each new fragment gets a tap listener that toggles isShowTitle and plays the
            // matching show or hide animation on the activity's bars.
            final PreviewImageFragment fragment = PreviewImageFragment.newInstance(fileList.get(position).imagePath);
            fragment.setOnImageClickListener(new PreviewImageFragment.OnImageClickListener() {
                @Override
                public void OnImageClick() {
                    isShowTitle = !isShowTitle;
                    if (isShowTitle) {
                        showTitle();
                    } else {
                        hideTitle();
                    }
                }
            });
            return fragment;
        }
    }

    private void hideTitle() {
        // The header moves up by its own height and the select bar moves down by its own height,
        // over 300 ms. fillAfter keeps them off screen after the animation ends.
        TranslateAnimation hideTopAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        hideTopAction.setFillAfter(true);
        hideTopAction.setDuration(300);
        hideTopAction.setInterpolator(new AccelerateInterpolator());

        TranslateAnimation hideBottomAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        hideBottomAction.setFillAfter(true);
        hideBottomAction.setDuration(300);
        hideBottomAction.setInterpolator(new AccelerateInterpolator());

        // Any running animation is cancelled first, so quick repeated taps start from a clean
        // state.
        frameHead.clearAnimation();
        selectLayout.clearAnimation();

        frameHead.startAnimation(hideTopAction);
        selectLayout.startAnimation(hideBottomAction);
    }

    private void showTitle() {
        // The reverse of hideTitle: the select bar slides up from one own height below, and the
        // header slides down from one own height above.
        TranslateAnimation showTopAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0f);
        showTopAction.setFillAfter(true);
        showTopAction.setDuration(300);
        showTopAction.setInterpolator(new AccelerateInterpolator());

        TranslateAnimation showBottomAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0f);
        showBottomAction.setFillAfter(true);
        showBottomAction.setDuration(300);
        showBottomAction.setInterpolator(new AccelerateInterpolator());

        frameHead.clearAnimation();
        selectLayout.clearAnimation();

        frameHead.startAnimation(showBottomAction);
        selectLayout.startAnimation(showTopAction);
    }

    /**
     * Hide the navigation bar and the status bar.
     */
    @SuppressLint("NewApi")
    public static void hideSystemUI(View view) {
        // Hides both system bars while laying the content out as if they were absent.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Show the navigation bar and the status bar.
     */
    @SuppressLint("NewApi")
    public static void showSystemUI(View view) {
        // Keeps the same layout flags but drops HIDE_NAVIGATION and FULLSCREEN, so the bars
        // reappear without the content being resized.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
