/*
 * Rect helpers for touch focus. One moves a view rect inside its bounds by shifting it. The other
 * turns a touched point into a square focus area in the driver's -1000..1000 space by inverting
 * the mapping from driver to view.
 */
package com.norletia.camera.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtility {

    /**
     * Shifts rect (without resizing) until it lies inside bounds.
     */
    public static void moveInRect(Rect rect, Rect bounds) {
        // dx is the smallest shift that fixes the side that overflows. Example: with bounds
        // 0..100, a rect at 90..110 gives max(-90, -10) = -10 and moves to 80..100, while a rect
        // at -5..15 gives 5. A rect wider than the bounds ends up aligned to the left edge, or to
        // the top for dy.
        int dx = Math.max(bounds.left - rect.left, Math.min(0, bounds.right - rect.right));
        int dy = Math.max(bounds.top - rect.top, Math.min(0, bounds.bottom - rect.bottom));
        rect.offset(dx, dy);
    }

    /**
     * The square of side size around the view point (x, y), in the camera driver's area
     * coordinates (-1000..1000 over the unrotated sensor image), clamped to that range.
     */
    public static Rect computeFocusAreaFromPoint(int x, int y, int size, int viewWidth, int viewHeight, int previewRotation) {
        // Driver → view, as the Camera.Area documentation gives it; inverted to go view → driver.
        Matrix matrix = new Matrix();
        // The order is rotate, then scale, then translate; the inverse undoes these steps in
        // reverse order.
        matrix.postRotate(previewRotation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        // Example: rotation 0, a 1000x2000 view, a touch at (500,1000) and size 200. The view
        // square 400..600 x 900..1100 maps to (-200,-100)-(200,100).
        RectF area = new RectF(x - size / 2f, y - size / 2f, x + size / 2f, y + size / 2f);
        inverse.mapRect(area);
        // Unlike moveInRect, clamping each edge here shrinks an area at the border rather than
        // moving it.
        return new Rect(clamp(Math.round(area.left)), clamp(Math.round(area.top)), clamp(Math.round(area.right)), clamp(Math.round(area.bottom)));
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }
}
