/*
 * An EditText that draws a clear icon near its right edge and empties itself when a tap ends on
 * the icon. The icon appears only while the field is focused and not empty, and the text watcher
 * redraws after each change so the icon follows the text. updateOffSet moves the icon left, and
 * setNeedRightBound reserves right padding. onDraw and onTouchEvent both use getIconLeft, so the
 * drawn and tappable areas match.
 */
package com.velvotro.landing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velvotro.landing.utils.DisplayUtils;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击清空。
 * 右侧另有按钮时用updateOffSet(dp)把图标左移；setNeedRightBound(true)时文字也不越过图标
 */
public class DelEditText extends EditText {

    private final Drawable delIcon;
    /**
     * Icon width and height in pixels: 18 dp.
     */
    private final int iconSize;
    /**
     * Pixels added between the icon and the right edge.
     */
    private float offset;
    private boolean needRightBound;

    public DelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        delIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        iconSize = (int) DisplayUtils.getPxByDp(18);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A redraw is needed because the icon's visibility depends on the text length.
                invalidate();
            }
        });
    }

    public void setNeedRightBound(boolean needRightBound) {
        this.needRightBound = needRightBound;
        updatePadding();
    }

    public void updateOffSet(float offsetDp) {
        this.offset = DisplayUtils.getPxByDp(offsetDp);
        updatePadding();
    }

    private void updatePadding() {
        if (needRightBound) {
            // Reserves offset plus two icon widths; with offset 0 and a 54 px icon, that is 108
            // px. This overrides any right padding from the layout. Setting the flag back to false
            // leaves the last padding in place.
            setPadding(getPaddingLeft(), getPaddingTop(), (int) offset + iconSize * 2, getPaddingBottom());
        }
    }

    private boolean isIconShown() {
        return isFocused() && length() > 0;
    }

    private int getIconLeft() {
        // Places the icon half an icon width in from the right edge, minus offset. With width 600,
        // icon 54 and offset 0: 600 - 81 = 519.
        return (int) (getWidth() - offset - iconSize * 1.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isIconShown()) {
            // In onDraw the canvas is shifted by the scroll, so adding scrollX keeps the icon
            // fixed on screen while the text scrolls sideways.
            int left = getIconLeft() + getScrollX();
            int top = (getHeight() - iconSize) / 2;
            delIcon.setBounds(left, top, left + iconSize, top + iconSize);
            delIcon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked. The hit zone runs half an icon beyond each side of the icon,
        // from 492 to 600 in the example above, over the full height. Down and move events still
        // reach super.
        if (isIconShown() && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getIconLeft() - iconSize / 2 && event.getX() <= getIconLeft() + iconSize * 1.5f) {
            // Consuming the up event stops EditText from also handling it.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
