/*
 * Builds a comment line of the form "from回复reply：content", colors the names with foreground spans,
 * runs emoji substitution over the spanned text, and sets the result on the given TextView.
 */
package com.velvotro.landing.resource;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.velvotro.landing.utils.TextViewHtmlUtil;
import com.selmelia.andframe.bigapple.utils.Validators;

public abstract class TextResource {

    /**
     * 设置评论文字格式: A回复B：content，名字高亮显示
     */
    public static void setLearningCommentWords(Context context, TextView uplineContent,
                                               String fromName, long replyUserId, String replyName, String content,
                                               int namesColor, int dp) {
        StringBuilder nn = new StringBuilder();
        // Counts how many names were appended, from 0 to 2. The span logic below depends on this
        // count.
        int length = 0;
        if (!Validators.isEmpty(fromName)) {
            length++;
            nn.append(fromName);
        }
        // The reply part is added only for a nonzero replyUserId; replyName is appended as-is.
        if (replyUserId != 0L) {
            nn.append("回复");
            length++;
            nn.append(replyName);
        }
        if (!Validators.isEmpty(fromName) || replyUserId != 0L) {
            nn.append("：");
        }
        if (!Validators.isEmpty(content)) {
            nn.append(content);
        }
        String commentWords = nn.toString();
        SpannableString spannableString = new SpannableString(commentWords);
        int begin = 0;
        int end = 0;
        // With fromName empty, the first colored name is the reply name, which begins after "回复".
        // Example: fromName "A", replyName "B" gives "A回复B：…", coloring 0–1 here and 3–4 below.
        if (length >= 1) {
            if (Validators.isEmpty(fromName)) {
                begin = "回复".length();
                end = begin + replyName.length();
            } else {
                end = fromName.length();
            }
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(namesColor);
            spannableString.setSpan(foregroundColorSpan, begin, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // Reached only when both names are present; the reply name starts 2 characters past the
        // end of fromName.
        if (length >= 2) {
            begin = end + "回复".length();
            end = begin + replyName.length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(namesColor);
            spannableString.setSpan(foregroundColorSpan, begin, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // Emoji replacement acts on the already-spanned string, so the name colors set above are
        // kept alongside it.
        TextViewHtmlUtil.changeToBQResoure(context, commentWords, spannableString, dp, dp);
        uplineContent.setText(spannableString);
    }

}
