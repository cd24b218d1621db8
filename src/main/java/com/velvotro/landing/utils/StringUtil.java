/*
 * Text helpers for display. They measure width with non-ASCII characters counted as 2, truncate by
 * that measure, join lists, group phone numbers, and build or strip "$number$" emoticon tags.
 */
package com.velvotro.landing.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 字符串工具类。表情在文本中写作"$编号$"
 */
public abstract class StringUtil {

    /**
     * 长度，中文等非ASCII字符算2
     */
    public static int getRealLength(String text) {
        int length = 0;
        // A null text gives 0. "ab中" gives 1+1+2 = 4. Each UTF-16 unit is counted separately, so a
        // surrogate pair counts 4.
        for (int i = 0; text != null && i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /**
     * 按getRealLength截取到maxLength以内，截取了才追加suffix
     */
    public static String cutOut(String text, int maxLength, String suffix) {
        // Text within the limit comes back unchanged and without the suffix; so does null when
        // maxLength is not negative.
        if (getRealLength(text) <= maxLength) {
            return text;
        }
        int length = 0;
        int i = 0;
        // The loop stops at the first character that would pass the limit, and i is that
        // character's index, so the character is left out. For "ab中文" with maxLength 3: a→1, b→2,
        // 中→4 > 3, so i is 2 and the result is "ab" plus the suffix. The suffix does not count
        // toward maxLength.
        for (; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
            if (length > maxLength) {
                break;
            }
        }
        return text.substring(0, i) + (suffix == null ? "" : suffix);
    }

    public static String strArrayToString(List<String> list) {
        // A null list gives an empty string, not null.
        return list == null ? "" : TextUtils.join("、", list);
    }

    public static String getArray2String(JSONArray array, String separator) {
        // Each element is written through its toString.
        return array == null ? "" : TextUtils.join(separator, array);
    }

    /**
     * 手机号显示为"138 1234 5678"
     */
    public static String getPhone(String phone) {
        // Only text of exactly 11 characters is grouped 3-4-4. Other lengths and null come back as
        // given, and digits are not checked.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    public static byte[] getBytes(String text, String charset) {
        try {
            // An unknown charset name returns null instead of throwing.
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String getImgTag(String resNo) {
        return "$" + resNo + "$";
    }

    /**
     * 把表情标签换成"[表情]"，用于通知栏等只能显示文字的地方
     */
    public static String filterImgTag(String text) {
        // The pattern needs at least one digit between the dollar signs, so "$$" or "$abc$" stay
        // as they are.
        return text == null ? null : text.replaceAll("\\$\\d+\\$", "[表情]");
    }
}
