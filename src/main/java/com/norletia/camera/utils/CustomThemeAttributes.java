/*
 * Reads the crop screen's background colour from the current theme once, at construction, and
 * serves it from then on.
 */
package com.norletia.camera.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.norletia.camera.R;

/**
 * Colours of the crop screen, taken from the theme attrs lenssdk_* when the theme sets them.
 */
public class CustomThemeAttributes {
    private final int backgroundColor;

    public CustomThemeAttributes(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.lenssdk_background_color});
        // Black when the theme does not set the attribute.
        backgroundColor = a.getColor(0, Color.BLACK);
        // The TypedArray must not be read after recycle, so the colour is copied into the field
        // first.
        a.recycle();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
