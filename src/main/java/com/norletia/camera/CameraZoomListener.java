/*
 * Turns pinch gestures into zoom settings on a legacy Camera. A running zoom factor is multiplied
 * by each gesture step, clamped to the range 1.0 to 2.0, and mapped linearly onto the camera's
 * zoom index range before being written back through the parameters. Reading the parameters
 * swallows runtime exceptions and makes the step return false; a failed write is ignored.
 */
package com.norletia.camera;

import android.hardware.Camera;
import android.view.ScaleGestureDetector;

import com.norletia.camera.utils.ALog;

public class CameraZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private static final float MAX_CAMERA_ZOOM = 2.0f;
    private static final String TAG = "CameraZoomOnScaleListen";
    /**
     * Scale steps within 2% of 1, such as a factor of 1.015, are dropped.
     */
    private static final float THRESHOLD = 0.02f;
    private Camera camera;
    private boolean hasScaled = false;
    private boolean isScaling = false;
    /**
     * Kept across gestures, so each pinch continues from the zoom the previous one left.
     */
    private float zoomLevel = 1.0f;
    /**
     * Zoom ratio for the last index set, -1 before any zoom has been applied.
     */
    private int zoomRatio = -1;

    public CameraZoomListener(Camera camera) {
        super();
        this.camera = camera;
    }

    private Camera.Parameters safeGetParameters(Camera camera) {
        Camera.Parameters parameters = null;
        if (camera != null) {
            try {
                parameters = camera.getParameters();
            } catch (RuntimeException e) {
                parameters = null;
            }
        }
        return parameters;
    }

    private void safeSetParameters(Camera camera, Camera.Parameters params) {
        if (camera != null) {
            try {
                camera.setParameters(params);
            } catch (RuntimeException e) {
            }
        }

    }



    private void clampZoomLevel(float newZoomLevel) {
        if (newZoomLevel > MAX_CAMERA_ZOOM) {
            this.zoomLevel = MAX_CAMERA_ZOOM;
        } else if (newZoomLevel < 1.0f) {
            this.zoomLevel = 1.0f;
        } else {
            this.zoomLevel = newZoomLevel;
        }
    }

    /**
     * Returning false for a skipped step leaves the detector's previous span as the base, so small
     * movements add up until they pass the threshold.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float dAlpha = detector.getScaleFactor();
        if (Math.abs(dAlpha - 1) < THRESHOLD) {
            // The alpha change is insignificant; skip.
            return false;
        }
        // The zoom level is updated before the camera check, so it changes even when no camera is
        // attached.
        clampZoomLevel(this.zoomLevel * dAlpha);
        if (this.camera == null) {
            return false;
        }
        ALog.d(TAG, "Calling Camera.getParameters() from onScale()");
        Camera.Parameters params = safeGetParameters(this.camera);
        if (params == null) {
            return false;
        }

        // map scale levels to parameter values
        // zoom maps from min to max linearly
        int max = params.getMaxZoom();
        // With getMaxZoom 30 and zoomLevel 1.5, index = (int)(30 × 0.5) = 15; zoomLevel 2.0
        // reaches the maximum index 30.
        int index = (int) (max * ((this.zoomLevel - 1f) / 1f));

        ALog.d(TAG, "onScale: " + "setZoom to " + index);
        params.setZoom(index);
        this.zoomRatio = params.getZoomRatios().get(index);

        ALog.d(TAG, "Calling Camera.setParameters() from onScale()");
        safeSetParameters(this.camera, params);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        this.isScaling = true;
        this.hasScaled = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (this.zoomRatio != -1) {
            String.valueOf(this.zoomRatio);
        }
        this.isScaling = false;
    }
}
