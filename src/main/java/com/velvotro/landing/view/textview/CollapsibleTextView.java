/*
 * Shows text with a button under it that appears only when the text runs past six lines and
 * toggles between a six-line cut and the full text. setText measures the text after layout and
 * then calls apply, which sets the line limit and button label from mState; a click flips mState
 * through setmState and then tells the registered callback, so the owner can read the state with
 * getmState and restore it with setmState.
 */
package com.velvotro.landing.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.landing.utils.TextViewHtmlUtil;

/**
 * 可折叠的文本：超过6行时显示"全文"/"收起"按钮。状态1为折叠，2为展开，
 * 点击按钮切换状态后回调changeFlag
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

    public interface changeState {
        void changeFlag(View v);
    }

    private static final int COLLAPSED = 1;
    private static final int EXPANDED = 2;
    private static final int MAX_LINES = 6;

    private final TextView mText;
    private final TextView mButton;
    /**
     * Starts expanded, so a long text shows in full until setmState(COLLAPSED) or a click folds
     * it.
     */
    private int mState = EXPANDED;
    private changeState callBack;

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mText = new TextView(context);
        mText.setTextColor(0xFF333333);
        mText.setTextSize(15);
        addView(mText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mButton = new TextView(context);
        mButton.setTextColor(0xFF4A90E2);
        mButton.setTextSize(15);
        mButton.setVisibility(GONE);
        mButton.setOnClickListener(this);
        addView(mButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public TextView getmText() {
        return mText;
    }

    public int getmState() {
        return mState;
    }

    /**
     * The value is not checked; apply treats anything but 1 as expanded.
     */
    public void setmState(int state) {
        mState = state;
        apply();
    }

    public void setChangeStateCallBack(changeState callBack) {
        this.callBack = callBack;
    }

    public void setText(CharSequence text) {
        // getTextSize is in pixels, so a 40px text gives 48, passed as both size arguments.
        int size = (int) (mText.getTextSize() * 1.2f);
        TextViewHtmlUtil.setTextByBqImg(getContext(), mText, text == null ? null : text.toString(), size, size);
        // Lifting the limit first lets getLineCount report the full line count, not the limit left
        // by an earlier collapse.
        mText.setMaxLines(Integer.MAX_VALUE);
        mButton.setVisibility(GONE);
        // The line count is only known once the TextView has been laid out, so the check waits for
        // this posted run.
        mText.post(new Runnable() {
            @Override
            public void run() {
                mButton.setVisibility(mText.getLineCount() > MAX_LINES ? VISIBLE : GONE);
                apply();
            }
        });
    }

    private void apply() {
        // Collapsing only cuts lines while the button is shown, so a short text stays whole
        // whatever mState holds. A 10-line text with mState 1 shows 6 lines and the label 全文; a
        // click sets 2, lifts the limit and shows 收起.
        boolean collapsed = mState == COLLAPSED && mButton.getVisibility() == VISIBLE;
        mText.setMaxLines(collapsed ? MAX_LINES : Integer.MAX_VALUE);
        mButton.setText(mState == COLLAPSED ? "全文" : "收起");
    }

    @Override
    public void onClick(View v) {
        setmState(mState == COLLAPSED ? EXPANDED : COLLAPSED);
        if (callBack != null) {
            callBack.changeFlag(this);
        }
    }
}
