/*
 * Turns an inflated layout into a paged emoji picker that writes into its EmotionEditText child.
 * onFinishInflate loads the paged drawable-id lists and the id-to-code map, then runs the init
 * steps in a fixed order: find child views, build one 7-column GridView per page, add one
 * indicator dot per page, and attach the pager adapter and page listener. The field current
 * follows the visible page, so a grid tap is resolved against that page's adapter. A delete item
 * acts as backspace and removes a whole $-delimited tag when one ends at the cursor; any other
 * item inserts the tag built from its code.
 */
package com.velvotro.landing.inputbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velvotro.landing.R;
import com.velvotro.landing.adapter.MyViewPagerAdapter;
import com.velvotro.landing.adapter.WeixinImageAdapter;
import com.velvotro.landing.resource.ImagesResource;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.view.EmotionEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InputFaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener {

    /**
     * Index of the visible page, set by onPageSelected. Click positions are relative to one page,
     * so onItemClick needs this to pick the right adapter.
     */
    private int current = 0;

    private ViewPager viewPager;

    private ArrayList<View> pageViews;

    private ArrayList<ImageView> pointViews;

    private LinearLayout indicatorLayout;

    private EmotionEditText content;

    /**
     * One array of drawable ids per pager page. Its size sets both the number of grids and the
     * number of dots.
     */
    private List<Integer[]> pagedEmojiLists;

    /**
     * Maps a drawable id to a code string. onItemClick strips "bq" from the value to build the
     * inserted tag.
     */
    Map<Integer, String> map;

    /**
     * Kept in the same order as pageViews, so faceAdapters.get(current) is the adapter of the grid
     * being shown.
     */
    private List<WeixinImageAdapter> faceAdapters;

    private Context context;

    public InputFaceRelativeLayout(Context context) {
        super(context);

        this.context = context;
    }

    public InputFaceRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);

        this.context = context;
    }

    public InputFaceRelativeLayout(Context context, AttributeSet attr,
                                   int defStyle) {
        super(context, attr, defStyle);

        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both must be loaded before onCreate. Init_viewPager iterates pagedEmojiLists, and every
        // later tap reads map.
        pagedEmojiLists = ImagesResource.getPagedEmojiLists();
        map = ImagesResource.getResNoMap();

        onCreate();
    }

    /**
     * The order matters. Init_Point sizes itself from the pageViews filled by Init_viewPager, and
     * Init_Data needs the viewPager found by Init_View and the finished pages.
     */
    private void onCreate() {
        Init_View();
        Init_viewPager();
        Init_Point();
        Init_Data();

    }

    private void Init_View() {
        // All three children must exist in the inflated XML, because later steps use these
        // references without null checks.
        viewPager = (ViewPager) findViewById(R.id.viewPagerContains);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
        content = (EmotionEditText) findViewById(R.id.content);
    }

    private void Init_viewPager() {
        Resources r = this.getResources();

        pageViews = new ArrayList<View>();
        faceAdapters = new ArrayList<WeixinImageAdapter>();

        // Builds one grid per list. For example, three lists give three grids here and three dots
        // in Init_Point.
        for (int i = 0; i < pagedEmojiLists.size(); i++) {

            GridView view = new GridView(this.context);
            WeixinImageAdapter adapter = new WeixinImageAdapter(this.context, pagedEmojiLists.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);

            // Every grid shares this listener. onItemClick works out the page from current, not
            // from the AdapterView it receives.
            view.setOnItemClickListener(this);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);

            int space = (int) r.getDimension(R.dimen.vertical_spacing);

            view.setVerticalSpacing(space);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);

            int left = (int) r.getDimension(R.dimen.padding_left);
            int top = (int) r.getDimension(R.dimen.padding_top);
            int right = (int) r.getDimension(R.dimen.padding_right);
            int bottom = (int) r.getDimension(R.dimen.padding_bottom);

            view.setPadding(left, top, right, bottom);
            // The transparent selector hides the default pressed highlight on emoji cells.
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);

            pageViews.add(view);
        }
    }

    private void Init_Point() {
        pointViews = new ArrayList<ImageView>();

        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(this.context);

            // Every dot starts with the focus drawable, and dot 0 is switched to blur below. In
            // this code blur marks the selected page, which matches setCurrentItem(0) in
            // Init_Data.
            imageView.setBackgroundResource(R.drawable.banner_dian_focus);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));

            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            // These raw values are pixels: 8x8 dots with 10 px on each side, not scaled for screen
            // density.
            layoutParams.width = 8;
            layoutParams.height = 8;

            indicatorLayout.addView(imageView, layoutParams);

            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.banner_dian_blur);
            }

            pointViews.add(imageView);
        }
    }

    private void Init_Data() {
        viewPager.setAdapter(new MyViewPagerAdapter(pageViews));
        viewPager.setCurrentItem(0);
        current = 0;

        // Only onPageSelected acts, keeping current and the dots in step with swipes. The scroll
        // callbacks are left empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                current = arg0;
                draw_Point(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Gives the dot at index the blur drawable and every other dot the focus drawable. An index
     * outside the list leaves all dots as focus.
     */
    public void draw_Point(int index) {
        for (int i = 0; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(
                        R.drawable.banner_dian_blur);
            } else {
                pointViews.get(i)
                        .setBackgroundResource(R.drawable.banner_dian_focus);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The adapter item is the Integer drawable id of the tapped cell on the current page.
        int res = (Integer) faceAdapters.get(current).getItem(arg2);

        int index = content.getSelectionStart();

        if (res == R.drawable.del_face) {
            // src is the text before the cursor, so the checks below look only at what a backspace
            // would remove.
            String src = content.getText().toString().substring(0, index);
            if (index > 0) {
                int start = index - 1;
                // Requiring start > 0 means a "$" at position 0 falls through to a one-character
                // delete.
                if ((start > 0) && (start < src.length())) {
                    String deleteStr = src.substring(start);
                    // A trailing "$" closes an image tag: remove the whole tag
                    if ("$".equals(deleteStr)) {
                        // Example: text "ab$12$" with the cursor at 6 gives start 5 and deleteStr
                        // "$". The last "$" in "ab$12" is at 2, so delete(2,6) leaves "ab".
                        int lastIndex = src.substring(0, src.length() - 1).lastIndexOf("$");
                        if (lastIndex >= 0) {
                            content.getText().delete(lastIndex, index);
                            return;
                        }
                    }

                }
                // Plain one-character backspace. At index 0 nothing is deleted.
                content.getText().delete(index - 1, index);
            }
        } else {
            // Every non-delete item must have an entry in map. A value such as "bq12" becomes "12"
            // before the tag is built.
            String resNo = map.get(res).replace("bq", "");
            String imgStr = StringUtil.getImgTag(resNo);

            content.getText().insert(index, imgStr);
            // setText replaces the content with its string form, so the cursor is set again
            // afterwards, just past the inserted tag.
            content.setText(content.getEditableText().toString());
            content.setSelection(index + imgStr.length());

        }
    }

}
