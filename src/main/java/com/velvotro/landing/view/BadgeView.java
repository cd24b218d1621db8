/*
 * BadgeView draws a filled pill-shaped badge with centred white text, such as an unread count, and
 * sizes itself from its measured height and the text. onMeasure works out the text size and the
 * badge width from the height and stores them in fields, and onDraw reads them back. So every text
 * change has to go through setText, which requests a new layout before the redraw. A single
 * character, or an empty string, gives a circle whose width equals the height. Longer text widens
 * the badge by roughly the width of every character after the first.
 */
package com.velvotro.landing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.velvotro.landing.R;
import com.velvotro.landing.utils.LogUtils;

public class BadgeView extends View {
    private static final String TAG = BadgeView.class.getSimpleName();

    /**
     * Turns on anti-aliasing and bitmap filtering for the whole canvas in onDraw, so the rounded
     * ends are smoothed as well.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    // 圆角矩形宽度
    private int roundWidth;
    // 圆角矩形高度
    private int height;
    // 需要绘制在圆角矩形中间的文字内容
    private String text = "";
    // 绘制文字内容所需画笔对象
    private Paint textPaint;
    // 文字大小
    private float textSize;
    // 绘制圆角矩形所需画笔对象
    private Paint roundRectPaint;
    // 圆角矩形RectF对象
    private RectF roundRectF;


    public BadgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BadgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        roundRectPaint = new Paint();
        roundRectPaint.setStyle(Paint.Style.FILL);
        roundRectPaint.setAntiAlias(true);
        roundRectPaint.setColor(getResources().getColor(R.color.color_badge));

        roundRectF = new RectF();

        textPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
        textPaint.setColor(getResources().getColor(R.color.color_white));
        textPaint.setAntiAlias(true);
        // 居中显示
        textPaint.setTextAlign(Paint.Align.CENTER);

        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取测量高度
        height = MeasureSpec.getSize(heightMeasureSpec);
        // The text size is the height minus a 6dp margin, so text taller than about 6dp below the
        // badge height will not fit.
        textSize = height - getResources().getDimensionPixelSize(R.dimen.dimen6dp);
        textPaint.setTextSize(textSize);
        // 测量文字宽度
        int textWidth = (int) (textPaint.measureText(text));
        // 根据未读文字数量的长度和未读数字圆角矩形的高度来计算该控件的宽度
        if (text.length() > 1) {
            // The first character's average width is covered by the height-sized round part. For
            // example, with height 20 and "12" measuring 16, the width is 20 + 16 - 8 = 28.
            roundWidth = height + textWidth - (textWidth / text.length());
        } else {
            roundWidth = height;
        }
        setMeasuredDimension(roundWidth, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        roundRectF.set(0, 0, roundWidth, height);
        // A corner radius of half the height (integer division) makes the short sides fully round,
        // so the rectangle is a pill or a circle.
        canvas.drawRoundRect(roundRectF, height / 2, height / 2, roundRectPaint);
        // 根据字体度量计算基线，使文字在圆角矩形中垂直居中
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Top is negative and bottom is positive, so subtracting their average moves the baseline
        // down until the glyph box is centred. For example, centerY 10, top -15 and bottom 4 give
        // 10 + 7.5 - 2 = 15.5, which is truncated to 15.
        int baseLintY = (int) (roundRectF.centerY() - top / 2 - bottom / 2);
        LogUtils.debug(TAG, "未读数字：" + text);
        canvas.drawText(text, roundRectF.centerX(), baseLintY, textPaint);
    }

    /**
     * text must not be null, because onMeasure calls text.length(). Call it on the main thread: a
     * new layout is requested, so roundWidth follows the new text's length.
     */
    public void setText(String text) {
        this.text = text;
        LogUtils.debug(TAG, "未读数重新赋值，新值为：" + text);
        requestLayout();
        postInvalidate();
    }
}
