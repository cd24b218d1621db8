/*
 * A vertical letter index. It measures itself as letters.length rows of itemHeight, draws each
 * letter centred in its row, and maps a touch's Y to a row. current holds the row last reported,
 * so a finger sliding within one row calls letterChange only once. Lifting or cancelling resets
 * it, so the next touch reports again.
 */
package com.velvotro.landing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.velvotro.landing.utils.DisplayUtils;

/**
 * 列表右侧的字母索引条：每个字母占itemHeightDp高，按下或滑过某个字母时回调letterChange
 */
public class LetterSearchBar extends View {

    public interface OnLetterChange {
        void letterChange(String letter);
    }

    private final String[] letters;
    /**
     * Row height in pixels.
     */
    private final float itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChange onLetterChange;
    /**
     * -1 means no row has been reported in the current gesture.
     */
    private int current = -1;

    public LetterSearchBar(Context context, String[] letters, float itemHeightDp) {
        super(context);
        this.letters = letters;
        this.itemHeight = DisplayUtils.getPxByDp(itemHeightDp);
        paint.setColor(0xFF666666);
        paint.setTextSize(DisplayUtils.getPxByDp(11));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterChange(OnLetterChange onLetterChange) {
        this.onLetterChange = onLetterChange;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's spec whatever its mode; height is exactly the rows. 26
        // letters at 32 px give 832 px.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (itemHeight * letters.length));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Since ascent is negative, this puts the text's vertical middle at the row's middle. With
        // row 32, ascent -20 and descent 5: (32 + 20 - 5) / 2 = 23.5.
        float baseline = (itemHeight - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(letters[i], getWidth() / 2f, i * itemHeight + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            current = -1;
            return true;
        }
        // Casting to int truncates toward zero. Y = 70 with 32 px rows gives row 2, and Y = -10
        // also gives row 0. Rows past the ends are ignored.
        int index = (int) (event.getY() / itemHeight);
        if (index >= 0 && index < letters.length && index != current) {
            current = index;
            if (onLetterChange != null) {
                onLetterChange.letterChange(letters[index]);
            }
        }
        // Always consuming keeps move events coming to this view for the whole gesture.
        return true;
    }
}
