/*
 * GirdLineView draws a three-by-three grid over the view, using two horizontal and two vertical
 * lines at one third and two thirds of its size. The line colour and width come from the
 * GirdLineView styleable attributes, with a light grey and 0.5dp as fallbacks. Each time the view
 * is constructed, it also writes the current display width and height into the static AppConstants
 * fields.
 */
package com.velvotro.landing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velvotro.landing.R;
import com.velvotro.landing.common.AppConstants;
import com.velvotro.landing.utils.DisplayUtils;

public class GirdLineView extends View {
    /**
     * The fallback line colour, used when the XML gives no colour attribute.
     */
    private int defaultColor = 0xffececec;
    private Paint mPaint;
    private int lineColor;
    private int lineWidth;

    /**
     * Construction Method
     * <p/>
     * Calculates {@link AppConstants#screenWidth} and
     * {@link AppConstants#screenHeight}
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public GirdLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public GirdLineView(Context context) {
        this(context, null);
    }

    public GirdLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 初始化一些参数，并从xml配置文件中获取相关属性值
    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // calculate the screen's width and height
        AppConstants.screenWidth = DisplayUtils.getDisplayMetrics().widthPixels;
        AppConstants.screenHeight = DisplayUtils.getDisplayMetrics().heightPixels;

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.GirdLineView);
        // The attributes are read by their index in the styleable array: index 0 is the colour and
        // index 1 is the width in pixels.
        lineColor = array.getColor(0, defaultColor);
        lineWidth = array.getDimensionPixelSize(1,
                (int) DisplayUtils.getPxByDp(0.5f));
        // The TypedArray is recycled once both values have been read; it must not be used after
        // this.
        array.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(lineColor);
        // For drawLine only the stroke width matters; the FILL style has no effect on lines.
        mPaint.setStrokeWidth(lineWidth);
        int width = getWidth();
        int height = getHeight();

        // Integer division puts any remainder in the last cell. For example, a width of 100 gives
        // lines at 33 and 66, leaving a last column 34 wide.
        int singleWidth = width / 3;
        int singleHeight = height / 3;

        // 先画两条横线，把高度三等分
        canvas.drawLine(0, singleHeight, width, singleHeight, mPaint);
        canvas.drawLine(0, singleHeight * 2, width, singleHeight * 2, mPaint);

        // 再画两条竖线，把宽度三等分
        canvas.drawLine(singleWidth, 0, singleWidth, height, mPaint);
        canvas.drawLine(singleWidth * 2, 0, singleWidth * 2, height, mPaint);
    }
}
