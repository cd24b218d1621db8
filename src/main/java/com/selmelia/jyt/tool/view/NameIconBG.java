/*
 * Builds name avatars: each setNameIcon creates a NameGradientDrawable as a rectangle with the
 * same radius on all four corners, fills it with a colour, gives it a shortened name and sets it
 * on the ImageView. A null view makes either method do nothing.
 */
package com.selmelia.jyt.tool.view;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selmelia.jyt.tool.R;

/**
 * 设置名称头像方法
 */
public class NameIconBG {

	/**
	 * Keeps only the last two characters, so a three-character name loses its first one; null or
	 * empty input returns an empty string.
	 */
	public static String getCutName(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}

		if (name.length() <= 2) {
			return name;
		}

		return name.substring(name.length() - 2);
	}

	public static void setNameIcon(ImageView imageView, int corners, String name) {
		if (imageView == null) {
			return;
		}

		NameGradientDrawable drawable = new NameGradientDrawable();

		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(imageView.getContext().getResources().getColor(R.color.jyt_color_5EC3FF));
		// setCornerRadii takes an x and a y radius for each of the four corners, so eight copies
		// of corners give uniform rounding.
		drawable.setCornerRadii(new float[]{corners, corners, corners, corners, corners, corners, corners, corners});
		drawable.setName(NameIconBG.getCutName(name));
		imageView.setImageDrawable(drawable);
	}

	/**
	 * A name icon in the given colour; with cut, only the last length characters of the name.
	 */
	public static void setNameIcon(ImageView imageView, int corners, String name, int color, boolean cut, int length) {
		if (imageView == null) {
			return;
		}
		NameGradientDrawable drawable = new NameGradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		drawable.setCornerRadii(new float[]{corners, corners, corners, corners, corners, corners, corners, corners});
		// Trims only when cut is set and the name is longer than length; e.g. length 2 with a
		// five-character name keeps the last two. A null name passes through as null, and draw
		// skips it as empty.
		drawable.setName(cut && name != null && name.length() > length ? name.substring(name.length() - length) : name);
		imageView.setImageDrawable(drawable);
	}
}
