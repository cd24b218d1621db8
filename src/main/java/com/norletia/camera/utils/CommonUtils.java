/*
 * Small shared helpers: dp-to-pixel conversion, turning and rescaling point lists between frame
 * orientations, and checking whether touch exploration is on. transformWithRotationAndScaling runs
 * transformPoint on each x, y pair and then scales the result into the destination size.
 */
package com.norletia.camera.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class CommonUtils {

    public static float dpToPx(Context context, int dp) {
        // Example: a density of 3 turns 16 dp into 48 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rotates points (x, y pairs) clockwise by rotation degrees (a multiple of 90, may be
     * negative) inside a srcWidth x srcHeight frame, then scales them into dstWidth x dstHeight,
     * the size of the rotated frame. Returns a new array, or null for null points.
     */
    public static float[] transformWithRotationAndScaling(float srcWidth, float srcHeight, float dstWidth, float dstHeight, int rotation, float[] points) {
        if (points == null) {
            return null;
        }
        // Normalises the angle to 0..359: -90 becomes 270 and 450 becomes 90. Angles that are not
        // multiples of 90 fall to the unrotated case in transformPoint.
        int degrees = (rotation % 360 + 360) % 360;
        boolean swap = degrees == 90 || degrees == 270;
        // After a quarter turn the frame's width is the source height, so each scale divides by
        // the swapped side. Example: a 400x300 frame turned 90° is 300x400, and scaling it into
        // 600x800 gives 2 on both axes.
        float scaleX = dstWidth / (swap ? srcHeight : srcWidth);
        float scaleY = dstHeight / (swap ? srcWidth : srcHeight);
        float[] result = new float[points.length];
        // Only whole pairs are handled; with an odd length the last slot stays 0.
        for (int i = 0; i + 1 < points.length; i += 2) {
            float[] rotated = transformPoint(srcWidth, srcHeight, degrees, points[i], points[i + 1]);
            // Continuing the example: (100,50) turns to (250,100) and scales to (500,200).
            result[i] = rotated[0] * scaleX;
            result[i + 1] = rotated[1] * scaleY;
        }
        return result;
    }

    /**
     * Where (x, y) lands when the width x height frame is rotated clockwise by rotation degrees.
     */
    public static float[] transformPoint(float width, float height, int rotation, float x, float y) {
        // Each case keeps the point inside the turned frame. At 90 the new frame is height wide,
        // so x becomes height - y.
        switch ((rotation % 360 + 360) % 360) {
            case 90:
                return new float[]{height - y, x};
            case 180:
                return new float[]{width - x, height - y};
            case 270:
                return new float[]{y, width - x};
            default:
                return new float[]{x, y};
        }
    }

    public static boolean isTalkbackEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // False if the manager is missing, if accessibility is off, or if touch exploration is
        // off.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
