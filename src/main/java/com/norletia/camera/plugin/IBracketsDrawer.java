/*
 * Shows a focus bracket from the start of focusing until it succeeds; getView supplies the drawn
 * layer.
 */
package com.norletia.camera.plugin;

import android.graphics.Rect;
import android.view.View;

/**
 * Draws the touch-focus brackets over the preview; rects are in view coordinates.
 */
public interface IBracketsDrawer {
    View getView();

    void beginFocusRect(Rect rect);

    void endFocusSuccess(Rect rect);
}
