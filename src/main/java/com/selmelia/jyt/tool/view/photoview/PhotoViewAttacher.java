/*
 * Holds only the single-tap listener interface that PhotoView uses.
 */
package com.selmelia.jyt.tool.view.photoview;

import android.view.View;

/**
 * The callbacks of a PhotoView.
 */
public class PhotoViewAttacher {

    public interface OnViewTapListener {

        /** A single tap on the view at (x, y). */
        void onViewTap(View view, float x, float y);
    }
}
