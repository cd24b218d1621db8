/*
 * Wires up the emoticon panel after inflation. It finds the input field, the dot row and the pager
 * by id, builds one 7-column grid per emoticon page, and shows the grids through a pager adapter
 * that reuses the same views. A page change redraws the dots. A tap either inserts the emoticon
 * image at the cursor or sends a delete key to the input field. Without the pager nothing is set
 * up; without content or the dot row, taps or dots do nothing.
 */
package com.selmelia.jyt.tool.inputbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.adapter.WeixinImageAdapter;
import com.selmelia.jyt.tool.resource.ImagesResource;
import com.selmelia.jyt.tool.utils.TextViewHtmlUtil;
import com.selmelia.jyt.tool.view.EmotionEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input box with its emoticon panel: pages of emoticons in viewPagerContains, a dot per
 * page in indicatorLayout. A tapped emoticon goes into content as its $n$ tag shown as the image;
 * the last cell of a page deletes.
 */
public class InputFaceRelativeLayout extends RelativeLayout {

    private EmotionEditText content;
    private LinearLayout indicatorLayout;

    public InputFaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = (EmotionEditText) findViewById(R.id.content);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerContains);
        if (viewPager == null) {
            return;
        }
        final List<View> pages = new ArrayList<View>();
        for (final Integer[] page : ImagesResource.getPagedEmojiLists()) {
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(7);
            gridView.setAdapter(new WeixinImageAdapter(getContext(), page, null));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // page is the array bound to this grid, so a position maps straight to its
                    // resource id. Only the final cell acts as delete, for example position 20 in
                    // a 21-cell page.
                    onFaceClick(page[position], position == page.length - 1);
                }
            });
            pages.add(gridView);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The views are built once up front and then added or removed on demand. A view
                // must not already have a parent when it is added, and that holds because
                // destroyItem removes it.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                drawPoint(position);
            }
        });
        drawPoint(0);
    }

    private void drawPoint(int index) {
        if (indicatorLayout == null) {
            return;
        }
        indicatorLayout.removeAllViews();
        // Dots of 6 dp with 3 dp margins on each side: at density 2.0 that is a 12 px dot with 6
        // px gaps left and right.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        // One dot per page, with the selected one darker. All dots are rebuilt on every page
        // change.
        for (int i = 0; i < ImagesResource.getPagedEmojiLists().size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == index ? Color.GRAY : Color.LTGRAY);
            ImageView point = new ImageView(getContext());
            point.setImageDrawable(dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            indicatorLayout.addView(point, lp);
        }
    }

    private void onFaceClick(int resId, boolean isDelete) {
        if (content == null) {
            return;
        }
        if (isDelete) {
            // A simulated backspace, so the field removes text just as it would for the key.
            content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            return;
        }
        // The resource id maps to its resource name, and an id without an entry is ignored.
        String name = ImagesResource.getResNoMap().get(resId);
        if (name == null) {
            return;
        }
        // The jyt_bq prefix is stripped from the name: a name jyt_bq12 gives the tag $12$.
        String tag = "$" + name.replace("jyt_bq", "") + "$";
        SpannableString ss = new SpannableString(tag);
        // A 20 dp square image, which is 40 px at density 2.0.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        TextViewHtmlUtil.changeToBQResoure(getContext(), tag, ss, size, size);
        // Inserted at the start of the cursor. A value of -1, meaning no selection, becomes 0, the
        // start of the text.
        content.getEditableText().insert(Math.max(content.getSelectionStart(), 0), ss);
    }
}
