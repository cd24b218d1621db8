/*
 * Sizes the layout box of an image so it keeps its aspect ratio between a minimum and a maximum
 * side read from dimension resources. In middle mode fixImageModeMiddle computes the box, either
 * early from a "width,height" hint given to setImageMode or later when setImageBitmap receives the
 * bitmap. In normal mode only the max width and height set at construction limit the view.
 */
package com.velvotro.landing.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velvotro.landing.R;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

/**
 * 圆圈中发表槽显示图片
 */
public class ClassCircleImageView extends AppCompatImageView {

    /**
     * 正常模式
     */
    public static final int IMAGE_MODE_NORMAL = 0;
    /**
     * 居中模式
     */
    public static final int IMAGE_MODE_MIDDLE = 1;

    /** 最大的宽度或高度 */
    public int maxImageWidthOrHeight;
    public int minImageWidthOrHeight;

    public ClassCircleImageView(Context context) {
        super(context);
        init(context);
    }

    public ClassCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClassCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors call this, so both limits exist before any mode or image is set.
     */
    private void init(Context context) {
        maxImageWidthOrHeight = (int) context.getResources().getDimension(R.dimen.maxImageWidthOrHeight);
        minImageWidthOrHeight = (int) context.getResources().getDimension(R.dimen.classShareImages);

        setMaxHeight(maxImageWidthOrHeight);
        setMaxWidth(maxImageWidthOrHeight);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, which leaves the previous image on screen.
        if (null != bm) {
            float bitmapWidth = bm.getWidth();
            float bitmapHeight = bm.getHeight();

            if (IMAGE_MODE_MIDDLE == imageMode) {

                // 通过在init方法中设置maxHeight & maxWidth来实现不超过最大显示宽高，但是高宽比不协调图片会拉伸。
                // 解决方案为在图片重载，setBitmap时调整layout，最终实现较协调的显示效果。
                fixImageModeMiddle(bitmapWidth, bitmapHeight);
            }

            super.setImageBitmap(bm);
        }
    }

    /**
     * The parent must be a RelativeLayout, since the params are cast to its LayoutParams. The
     * cases are tried in order: both sides within the minimum, then both within the maximum, then
     * wide or tall beyond the maximum. A square image takes the else branch at each wide-or-tall
     * split.
     */
    private void fixImageModeMiddle(float bitmapWidth, float bitmapHeight) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

        if (bitmapWidth <= minImageWidthOrHeight && bitmapHeight <= minImageWidthOrHeight) {
            // 宽高均不超过最小宽度 ：按最小宽高等比例放大显示

            float ratio = bitmapWidth / bitmapHeight;
            // Example with a minimum of 100: an 80x40 image has ratio 2, so width becomes 100 and
            // height 100 / 2 = 50.
            if (bitmapWidth > bitmapHeight) {
                lp.width = minImageWidthOrHeight;
                lp.height = (int) (lp.width / ratio);
            } else {
                lp.height = minImageWidthOrHeight;
                lp.width = (int) (lp.height * ratio);
            }
            setLayoutParams(lp);

        } else if (bitmapWidth <= maxImageWidthOrHeight && bitmapHeight <= maxImageWidthOrHeight) {
            // 宽高均不超过最大宽度/高度：按原尺寸显示
            lp.width = (int) DisplayUtils.getRealPx(bitmapWidth);
            lp.height = (int) DisplayUtils.getRealPx(bitmapHeight);
            setLayoutParams(lp);

        } else {
            // 宽或高超出最大宽高限制

            float radio;
            if (bitmapWidth > bitmapHeight) {
                // 宽图

                if (bitmapWidth / bitmapHeight > 3) {
                    // 宽高比太大

                    lp.width = maxImageWidthOrHeight;
                    // Shapes beyond 3:1 are capped at 3:1, so with a maximum of 600 a 900x200
                    // image gets a 600x200 box.
                    lp.height = maxImageWidthOrHeight / 3;
                    setLayoutParams(lp);

                } else {
                    // 常规宽图处理，宽度限制为maxImageWidthOrHeight，高等比缩小

                    radio = bitmapWidth / bitmapHeight;
                    lp.width = maxImageWidthOrHeight;
                    // With a maximum of 600, an 800x400 image has ratio 2 and gets a 600x300 box.
                    lp.height = (int) (maxImageWidthOrHeight / radio);
                    setLayoutParams(lp);

                }

            } else {
                // 长图

                if (bitmapHeight / bitmapWidth > 3) {
                    // 高宽比太大

                    lp.width = maxImageWidthOrHeight / 3;
                    // Mirror of the wide cap: with a maximum of 600, a 300x1200 image gets a
                    // 200x600 box.
                    lp.height = maxImageWidthOrHeight;
                    setLayoutParams(lp);

                } else {
                    // 常规长图处理，高度限制为maxImageWidthOrHeight，宽度等比缩小

                    radio = bitmapHeight / bitmapWidth;
                    lp.width = (int) (maxImageWidthOrHeight / radio);
                    lp.height = maxImageWidthOrHeight;
                    setLayoutParams(lp);

                }

            }

        }
    }

    /**
     * setImageBitmap reads this on each call, so setImageMode must come before the bitmap for
     * middle sizing to apply. In normal mode this class never changes the layout params.
     */
    private int imageMode = IMAGE_MODE_NORMAL;

    public int getImageMode() {
        return imageMode;
    }

    /**
     * The mode is stored first, so it applies even when the hint is empty or fails to parse. In
     * middle mode the hint sizes the box before the bitmap loads.
     */
    public void setImageMode(int imageMode, String picTips) {
        this.imageMode = imageMode;

        // picTips 为 "宽,高"，据此预先调整布局
        if (!Validators.isEmpty(picTips)) {
            String[] wh = picTips.split(",");
            try {
                int w = Integer.parseInt(wh[0]);
                int h = Integer.parseInt(wh[1]);

                // In mode MIDDLE the layout is resized from picTips, before any bitmap arrives.
                if (IMAGE_MODE_MIDDLE == imageMode) {
                    fixImageModeMiddle(w, h);
                }

            } catch (NumberFormatException e) {
                // A non-numeric side is only logged, and the layout keeps its previous size.
                e.printStackTrace();

                LogUtils.error("ClassCircleImageView", "picTips error :" + picTips);
            }
        }
    }
}
