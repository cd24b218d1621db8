/*
 * Computes the single scale that lets a preview cover its container, allowing for the display
 * turning the content by 90 or 270 degrees.
 */
package com.norletia.camera.utils;

import android.view.Surface;

public class SdkUtils {

    /**
     * Scale that makes a contentWidth x contentHeight view fill the container (centre crop).
     * For ROTATION_90/270 the content is turned, so its sides swap. The fifth argument is not
     * used (callers pass 0).
     */
    public static float getScaleForLayout(int contentWidth, int contentHeight, int containerWidth, int containerHeight, int unused, int surfaceRotation) {
        if (surfaceRotation == Surface.ROTATION_90 || surfaceRotation == Surface.ROTATION_270) {
            int temp = contentWidth;
            contentWidth = contentHeight;
            contentHeight = temp;
        }
        // The larger ratio makes both sides at least fill the container, and the other side
        // overflows. Example: content 1920x1080, ROTATION_0, container 1080x1920 gives max(0.5625,
        // 1.778) = 1.778, so the content becomes about 3413x1920 and is cropped at the sides.
        return Math.max((float) containerWidth / contentWidth, (float) containerHeight / contentHeight);
    }
}
