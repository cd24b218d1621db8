/*
 * Callback interface the camera view reports to: open failure with a message, preview start,
 * capture success or failure, and raw touch events passed through unchanged.
 */
package com.norletia.camera.listener;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.norletia.camera.photoprocess.CroppingQuad;

/**
 * Host of an ABCCameraView: camera open/preview events, the processed photo, and touches (the
 * host calls setFocus itself).
 */
public interface ABCCameraListener {
    void onTouchEvent(MotionEvent event);

    void openCameraFail(String msg);

    void onStartPreviewSuccess();

    /**
     * orgPath is the upright original; cropBitmap is null unless auto crop is on.
     */
    void onTakeSuccess(String orgPath, Bitmap cropBitmap, CroppingQuad croppingQuad);

    void onTakeFail();
}
