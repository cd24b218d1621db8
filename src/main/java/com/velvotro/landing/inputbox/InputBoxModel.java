/*
 * Wires up a comment input bar found inside inputBoxLayout: the text field, an emoticon toggle
 * button, the emoticon panel and the send button. The constructor always looks up the views, but
 * installs click handling only when inputType equals CIRCLE_TYPE. In that mode, tapping the text
 * field closes the panel and raises the keyboard, and the emoticon button switches between
 * keyboard and panel by reading a Boolean tag. The send button forwards to the listener. hideFace
 * resets the panel, tag and icon together; if they drift apart, the next toggle goes the wrong
 * way.
 */
package com.velvotro.landing.inputbox;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velvotro.landing.R;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.view.EmotionEditText;

/**
 * 评论输入框：文字输入、表情面板切换和发送按钮。
 * emoticonBtn的tag为Boolean，true表示下次点击打开表情面板
 */
public class InputBoxModel {
    private static final int CIRCLE_TYPE = 4;

    private final Context context;
    private final OnSendBtnClickListener onSendBtnClickListener;
    private final EmotionEditText content;
    private final Button emoticonBtn;
    private final View weixinTool;
    private final View weixinToolGridView;
    private final View faceLayout;

    public InputBoxModel(Context context, int inputType, RelativeLayout rootLayout, InputFaceRelativeLayout inputBoxLayout,
                         OnSendBtnClickListener onSendBtnClickListener) {
        this.context = context;
        this.onSendBtnClickListener = onSendBtnClickListener;
        // The layout must contain views with these ids. A missing id leaves the field null until
        // first use, and a view of another type makes the cast throw ClassCastException here.
        content = (EmotionEditText) inputBoxLayout.findViewById(R.id.content);
        emoticonBtn = (Button) inputBoxLayout.findViewById(R.id.emoticonBtn);
        weixinTool = inputBoxLayout.findViewById(R.id.weixinTool);
        weixinToolGridView = inputBoxLayout.findViewById(R.id.weixinToolGridView);
        faceLayout = inputBoxLayout.findViewById(R.id.faceLayout);
        // Any other inputType leaves the looked-up views without the handlers below.
        if (inputType == CIRCLE_TYPE) {
            initCircleInput(inputBoxLayout);
        }
    }

    private void initCircleInput(InputFaceRelativeLayout inputBoxLayout) {
        // 没有语音输入，切换按钮不占位置
        View toTextBtn = inputBoxLayout.findViewById(R.id.toTextBtn);
        // INVISIBLE still takes space, so a zero-width layout is set next; the new params also
        // drop any RelativeLayout rules the button had.
        toTextBtn.setVisibility(View.INVISIBLE);
        toTextBtn.setLayoutParams(new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Must be set before any click, because the toggle handler unboxes this tag and a null tag
        // would throw.
        emoticonBtn.setTag(true);

        content.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Closing the panel first keeps the keyboard and panel from showing together and
                // resets the tag to "open panel".
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    hideFace();
                }
                showSoftInput(true);
            }
        });
        emoticonBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The keyboard is hidden on both branches; the else branch brings it back through
                // content.performClick.
                showSoftInput(false);
                if ((Boolean) emoticonBtn.getTag()) {
                    emoticonBtn.setTag(false);
                    // Flag and icon now say that the next press returns to typing.
                    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_text);
                    weixinTool.setVisibility(View.VISIBLE);
                    // The grid view is hidden while the face layout is shown, so only the emoticon
                    // panel appears in the tool area.
                    weixinToolGridView.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.VISIBLE);
                    content.requestFocus();
                } else {
                    hideFace();
                    // performClick runs the text field's own de-bounced listener, which closes
                    // nothing (the panel is already hidden) and raises the keyboard. If that field
                    // was clicked less than 500 ms before, the click is dropped and the keyboard
                    // stays down.
                    content.performClick();
                    content.requestFocus();
                }
            }
        });
        inputBoxLayout.findViewById(R.id.sendBtn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // With no listener the send press does nothing.
                if (onSendBtnClickListener != null) {
                    onSendBtnClickListener.OnSendBtnClick();
                }
            }
        });
    }

    private void hideFace() {
        faceLayout.setVisibility(View.GONE);
        emoticonBtn.setTag(true);
        emoticonBtn.setBackgroundResource(R.drawable.icon_wdcc_expression_ino);
    }

    /**
     * Show is an implicit request, which HIDE_NOT_ALWAYS is allowed to undo; a keyboard the user
     * opened explicitly may stay up.
     */
    private void showSoftInput(boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fired after a de-bounced send click, with no arguments.
     */
    public interface OnSendBtnClickListener {
        void OnSendBtnClick();
    }
}
