/*
 * Draws the image clipped to the largest circle centred in the view, then a white 2dp ring on top;
 * the clip path is reset and reused on every draw.
 */
package com.velvotro.landing.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.velvotro.landing.utils.DisplayUtils;

/**
 * 圆形头像，带2dp白色边框
 */
public class CircleBorderImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();

    public CircleBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(DisplayUtils.getPxByDp(2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 100x80 view, cx is 50, cy 40 and the radius 40, so the circle touches the top and
        // bottom edges.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Save and restore limit the clip to the image, so the ring drawn afterward is not cut
        // off.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        // A stroke is centred on its path, so the radius is cut by half the width to keep the ring
        // inside the clip circle; a 4px stroke on radius 40 is drawn at 38 and covers 36 to 40.
        canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
    }
}
