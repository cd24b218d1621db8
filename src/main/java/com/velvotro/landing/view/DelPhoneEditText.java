/*
 * A phone-number field built on DelEditText. After each edit it rewrites its own text as at most
 * 11 digits, with a space before the 4th and 8th digits. The formatting flag stops the
 * afterTextChanged call that the rewrite itself triggers. getPhoneText strips the spaces again.
 */
package com.velvotro.landing.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * 手机号输入框，显示为"138 1234 5678"（最多13个字符），getPhoneText返回去掉空格的号码
 */
public class DelPhoneEditText extends DelEditText {

    private boolean formatting;

    public DelPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        // 13 is 11 digits plus 2 spaces.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                // Drops the spaces and any other non-digits that were typed or pasted.
                String digits = s.toString().replaceAll("\\D", "");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digits.length() && i < 11; i++) {
                    // "13812345678" becomes "138 1234 5678". A space is added only before a digit,
                    // never at the end, so deleting the digit after a space also removes that
                    // space.
                    if (i == 3 || i == 7) {
                        sb.append(' ');
                    }
                    sb.append(digits.charAt(i));
                }
                // Replacing only when the text differs ends the chain of change callbacks and
                // leaves the cursor alone when no change is needed.
                if (!sb.toString().equals(s.toString())) {
                    // replace fires the watchers again, this one included; the flag makes that
                    // inner call return at once.
                    formatting = true;
                    s.replace(0, s.length(), sb);
                    formatting = false;
                }
            }
        });
    }

    public String getPhoneText() {
        // Strips every non-digit, the same rule the formatter uses.
        return getText().toString().replaceAll("\\D", "");
    }
}
