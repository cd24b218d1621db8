/*
 * A view that fills its width from left to right in proportion to the last progress given.
 */
package com.selmelia.jyt.tool.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The thin loading bar over a web page, filled to the page's progress (0-100).
 */
public class WebViewProgressBar extends View {

    private final Paint paint = new Paint();
    private int progress;

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#5EC3FF"));
    }

    public void updateProgress(int progress) {
        this.progress = progress;
        // A redraw is needed, because only onDraw reads progress.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, progress 50 on a 1080 px view fills 540 px; the float division keeps
        // fractions.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
