/*
 * An EditText that overrides setText(CharSequence, BufferType), which the other setText overloads
 * go through. Text set in code therefore has its emoticon tags shown as images through
 * TextViewHtmlUtil.changeToBQResoure, while typed input is not converted.
 */
package com.velvotro.landing.view;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velvotro.landing.utils.TextViewHtmlUtil;

/**
 * 显示表情的输入框：设置文本时把"$编号$"显示为与文字等高的表情图片，文本内容不变
 */
public class EmotionEditText extends EditText {

    public EmotionEditText(Context context) {
        super(context);
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text without a '$' skips the span work.
        if (text != null && text.toString().indexOf('$') >= 0) {
            SpannableString ss = new SpannableString(text);
            // Images are 1.2 times the text size, so 40 px text gives 48 px square images.
            int size = (int) (getTextSize() * 1.2f);
            TextViewHtmlUtil.changeToBQResoure(getContext(), text.toString(), ss, size, size);
            text = ss;
        }
        super.setText(text, type);
    }
}
