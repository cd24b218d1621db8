/*
 * Replaces tags of the form $digits$ in a string with inline emoticon images and shows the result
 * in a TextView. Each setter wraps the text in a SpannableString and hands it to
 * changeToBQResoure. That method finds each tag with a regex and checks its number against
 * Constants.imageNames. It then looks up a drawable id in ImagesResource by the digit text and
 * lays a CenteredImageSpan over the tag. A tag that fails any of these steps stays as plain text.
 */
package com.selmelia.jyt.tool.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.common.Constants;
import com.selmelia.jyt.tool.resource.ImagesResource;
import com.selmelia.jyt.tool.view.CenteredImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情相关工具类
 */

public abstract class TextViewHtmlUtil {

    /**
     * Empty content clears the view; a null context sets the text with no spans, so tags show
     * literally.
     */
    public static void setTextByBqImg(Context context, TextView textView, String content, int widthDp, int heightDp) {
        if (Validators.isEmpty(content)) {
            textView.setText("");
            return;
        }

        SpannableString ss = new SpannableString(content);
        if (context != null) {
            changeToBQResoure(context, content, ss, widthDp, heightDp);
        }
        textView.setText(ss);
    }

    public static void setTextByBqImg(Context context, TextView textView, String content, float eli_width, int widthDp,
                                      int heightDp) {
        if (Validators.isEmpty(content)) {
            textView.setText("");
            return;
        }
        // Truncation happens before matching, so a tag cut by the ellipsis, e.g. "$12$" shortened
        // to "$1…", no longer matches and stays as text.
        content = (String) TextUtils.ellipsize(content, textView.getPaint(), eli_width, TextUtils.TruncateAt.END);
        SpannableString ss = new SpannableString(content);
        if (context != null) {
            changeToBQResoure(context, content, ss, widthDp, heightDp);
        }
        textView.setText(ss);
    }

    /**
     * When widthDp and heightDp are both zero, the drawable keeps its intrinsic size; any other
     * pair is used as the drawable bounds.
     */
    public static void changeToBQResoure(Context context, String content, SpannableString ss, int widthDp, int heightDp) {
        Pattern imgLabelPattern = Pattern.compile("\\$(\\d+)\\$");
        Matcher matcher = imgLabelPattern.matcher(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            CenteredImageSpan bqImgSpan = null;
            String str = matcher.group(1);
            // -1 marks a failed parse: a digit run too long for an int throws
            // NumberFormatException, which is caught, so no span is set.
            int value = -1;
            try {
                value = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (value != -1 && value < Constants.imageNames.length) {
                if (widthDp == 0 && heightDp == 0) {
                    bqImgSpan = imgLabelToBQ(context, matcher);
                } else {
                    bqImgSpan = imgLabelToBQ(context, matcher, widthDp, heightDp);
                }
            }
            if (bqImgSpan != null) {
                // EXCLUSIVE_EXCLUSIVE confines the span to exactly the tag's characters, from the
                // first $ through the last.
                ss.setSpan(bqImgSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Returns null when the digit text has no entry in the map, which the caller treats as no
     * image.
     */
    public static CenteredImageSpan imgLabelToBQ(Context context, Matcher matcher) {
        Integer tmpId = ImagesResource.getWeiXinToolImages2ResidMap().get(matcher.group(1));
        if (tmpId != null) {
            Drawable drawable = context.getResources().getDrawable(tmpId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); // 这里设置图片的大小
            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable, matcher.group());
            return imageSpan;
        }
        return null;
    }

    /**
     * Unlike the two-argument form, the bounds are set from widthDp and heightDp exactly as
     * passed, with no unit conversion.
     */
    public static CenteredImageSpan imgLabelToBQ(Context context, Matcher matcher, int widthDp, int heightDp) {
        Integer tmpId = ImagesResource.getWeiXinToolImages2ResidMap().get(matcher.group(1));
        if (tmpId != null) {
            Drawable drawable = context.getResources().getDrawable(tmpId);
            drawable.setBounds(0, 0, widthDp, heightDp); // 这里设置图片的大小
            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable, matcher.group());
            return imageSpan;
        }
        return null;
    }
}
