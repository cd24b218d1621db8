/*
 * ExcelMaskView paints a rectangle outline over its whole bounds and then fills the area inside
 * the outline with a colour whose opacity is set separately. The defaults are a 2dp outline in one
 * colour resource, with a transparent fill at alpha 0. setView replaces all four values and
 * schedules a redraw. Both rectangles are drawn with a single shared Paint.
 */
package com.velvotro.landing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velvotro.landing.R;
import com.velvotro.landing.utils.DisplayUtils;

public class ExcelMaskView extends View {

    private Paint paint;

    private float strokeWidth;
    private int strokeColor;
    private int solidColor;
    /**
     * A fraction from 0 to 1 that onDraw scales to a Paint alpha from 0 to 255.
     */
    private float solidAlpha;

    public ExcelMaskView(Context context) {
        this(context, null);
    }

    public ExcelMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExcelMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        strokeWidth = DisplayUtils.getPxByDp(2);
        strokeColor = getResources().getColor(R.color.color_ff7b37);
        solidColor = getResources().getColor(R.color.color_transparent);
        solidAlpha = 0;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The style and width are set again on every draw, because the fill pass below leaves the
        // shared paint in FILL style with width 0.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        // The stroke is centred on the view's edges, so half of its width lies outside the bounds
        // and is clipped.
        canvas.drawRect(
                0,
                0,
                getWidth(),
                getHeight(),
                paint
        );

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(solidColor);
        // For example, 0.5 gives (int) 127.5 = 127. setAlpha has to come after setColor, because
        // setColor also replaces the alpha with the colour's own value.
        int alpha = (int) (solidAlpha * 255);
        paint.setAlpha(alpha);
        // The fill is inset by the full stroke width, so it starts where the half of the stroke
        // drawn inside the view ends.
        canvas.drawRect(
                strokeWidth,
                strokeWidth,
                getWidth() - strokeWidth,
                getHeight() - strokeWidth,
                paint
        );
    }

    public void setView(float strokeWidth, int strokeColor, int solidColor,
            float solidAlpha) {
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.solidColor = solidColor;
        this.solidAlpha = solidAlpha;
        postInvalidate();
    }
}
