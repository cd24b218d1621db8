/*
 * Draws the GradientDrawable's shape, then the name centred on it in textColor, at a text size of
 * 34% of the canvas height. draw reads name and textColor each time, so the setters take effect on
 * the next draw; they do not invalidate the drawable themselves.
 */
package com.selmelia.jyt.tool.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

/**
 * 自定义头像样式<br>
 */
public class NameGradientDrawable extends GradientDrawable {
	private String name;
	//文字颜色
	private int textColor = Color.WHITE;

	public void setName(String name) {
		this.name = name;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint p = new Paint();
		p.setColor(textColor);
		p.setAntiAlias(true);
		//文字大小为画布高度的0.34
		p.setTextSize((int) ((double) canvas.getHeight() * 0.34));
		Rect bounds = new Rect();
		if (!TextUtils.isEmpty(name)) {
			p.getTextBounds(name, 0, name.length(), bounds);
			int itemTextX = (canvas.getWidth() - bounds.width()) / 2;
			Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
			// Ascent is negative, so subtracting ascent plus descent and halving puts the text's
			// vertical middle at the canvas centre; e.g. height 100, ascent -32 and descent 8 give
			// (100 + 24) / 2 = 62.
			int baseline = (canvas.getHeight() - (fontMetrics.ascent + fontMetrics.descent)) / 2;
			canvas.drawText(name, itemTextX, baseline, p);
		}
	}
}
