/*
 * Gives a view a new solid rounded-rectangle background of one colour; radius is in pixels, and
 * each call replaces the view's previous background.
 */
package com.selmelia.jyt.tool.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ShapeUtils {

    /** A rounded rectangle of the colour as the view's background. */
    public static void setRectangleShape(View view, int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }
}
