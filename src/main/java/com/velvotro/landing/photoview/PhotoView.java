/*
 * Thin subclass of uk.co.senab.photoview.PhotoView that only forwards the two constructors; the
 * (Context, AttributeSet) one lets layouts inflate it under this package name.
 */
package com.velvotro.landing.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的图片控件，即PhotoView库(com.github.chrisbanes.photoview:library)的PhotoView
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
