/*
 * Chooses settings from the Camera.Parameters object held since construction; determineFpsRange
 * picks the preview frame-rate range.
 */
package com.norletia.camera.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks camera settings from what the device supports.
 */
@SuppressWarnings("deprecation")
public class CameraParametersHelper {
    private final Camera.Parameters parameters;

    public CameraParametersHelper(Camera.Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * The preview fps range with the highest maximum, the widest one among equals, as {min, max};
     * null when the device lists none.
     */
    public int[] determineFpsRange() {
        // Each range is in frames per second times 1000, as {min, max}; the driver may return null
        // for the whole list.
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        int[] best = null;
        if (ranges != null) {
            for (int[] range : ranges) {
                // Example: {15000,30000}, {30000,30000}, {7000,30000} ends on {7000,30000}. The
                // first is kept over the second, whose min is higher, and is then replaced by the
                // third, whose min is lower.
                if (best == null || range[1] > best[1] || (range[1] == best[1] && range[0] < best[0])) {
                    best = range;
                }
            }
        }
        // A new two-element array is returned, not the list's own entry.
        return best == null ? null : new int[]{best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]};
    }
}
