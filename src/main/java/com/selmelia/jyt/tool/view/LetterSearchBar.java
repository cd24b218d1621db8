/*
 * A view that draws letters evenly down its height and turns touch positions into letters. Its
 * height is fixed at construction, while drawing and touch both split the actual height into equal
 * bands. A touch reports a letter only when it differs from the last one, until the finger lifts.
 */
package com.selmelia.jyt.tool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside a list: touching or sliding over a letter reports it.
 */
public class LetterSearchBar extends View {

    public interface OnLetterChange {
        void letterChange(String letter);
    }

    private final String[] letters;
    private final int barHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChange onLetterChange;
    private String lastLetter;

    /**
     * @param maxHeight   height available for the bar, px
     * @param itemHeight  height of one letter at most, dp
     */
    public LetterSearchBar(Context context, int maxHeight, String[] letters, int itemHeight) {
        super(context);
        this.letters = letters;
        float density = getResources().getDisplayMetrics().density;
        // For example, 27 letters of 20 dp at density 2 give 1080 px, cut to maxHeight if that is
        // lower.
        this.barHeight = (int) Math.min(maxHeight, letters.length * itemHeight * density);
        paint.setColor(Color.parseColor("#5EC3FF"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterChange(OnLetterChange onLetterChange) {
        this.onLetterChange = onLetterChange;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), barHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.length == 0) {
            return;
        }
        float itemHeight = (float) getHeight() / letters.length;
        // The text is 80% of a band's height, but never larger than the view's width.
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth()));
        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(letters[i], getWidth() / 2f, itemHeight * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clearing it lets the next touch report the same letter again.
            lastLetter = null;
            return true;
        }
        // For example, y 450 in a 900 px bar of 27 letters gives 13.5, so 13. Truncation toward
        // zero also maps a small negative y to 0.
        int index = (int) (event.getY() / getHeight() * letters.length);
        if (index >= 0 && index < letters.length && !letters[index].equals(lastLetter)) {
            lastLetter = letters[index];
            if (onLetterChange != null) {
                onLetterChange.letterChange(lastLetter);
            }
        }
        return true;
    }
}
