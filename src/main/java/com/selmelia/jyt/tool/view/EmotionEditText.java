/*
 * An AppCompatEditText with no added behaviour; any emoticon spans come from the text put into it.
 */
package com.selmelia.jyt.tool.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The chat input: an edit text whose emoticons are image spans (see TextViewHtmlUtil).
 */
public class EmotionEditText extends AppCompatEditText {

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
