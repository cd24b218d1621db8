/*
 * Shows "$number$" emoticon tags as images. setTextByBqImg wraps the content in a SpannableString
 * and calls changeToBQResoure. That method finds each tag with BQ_TAG, looks up its number in
 * ImagesResource.getWeiXinToolImages2ResidMap, and lays an ImageSpan over the tag. The underlying
 * text keeps the tags, so its length and copied text still contain "$number$".
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.velvotro.landing.resource.ImagesResource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情相关工具类：把文本中的"$编号$"显示为表情图片
 */
public abstract class TextViewHtmlUtil {

    /**
     * Group 1 is the digit string used as the map key. The whole match gives the range the image
     * covers.
     */
    private static final Pattern BQ_TAG = Pattern.compile("\\$(\\d+)\\$");

    public static void setTextByBqImg(Context context, TextView textView, String content, int width, int height) {
        // Empty or null content clears the view instead of leaving the old text.
        if (content == null || content.length() == 0) {
            textView.setText("");
            return;
        }
        SpannableString ss = new SpannableString(content);
        changeToBQResoure(context, content, ss, width, height);
        textView.setText(ss);
    }

    /**
     * 把content中的表情标签在ss上换成图片，width、height为图片的像素尺寸，都为0时用图片原尺寸
     */
    public static void changeToBQResoure(Context context, String content, SpannableString ss, int width, int height) {
        Matcher matcher = BQ_TAG.matcher(content);
        while (matcher.find()) {
            Integer resId = ImagesResource.getWeiXinToolImages2ResidMap().get(matcher.group(1));
            // An unknown number or a zero id leaves that tag as plain text.
            if (resId == null || resId == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            // Intrinsic size is used only when both are 0. If only one is 0, the image gets zero
            // width or zero height.
            if (width == 0 && height == 0) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } else {
                drawable.setBounds(0, 0, width, height);
            }
            // With EXCLUSIVE_EXCLUSIVE, text inserted right at either edge of the tag is not
            // covered by the image. The span also keeps the tag text as its source.
            ss.setSpan(new ImageSpan(drawable, matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
