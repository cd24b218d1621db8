/*
 * Callbacks a camera controller makes on its view. They cover surface size changes, preview start,
 * failure to set up, the focus bracket from start to success, and a taken picture with its mode
 * and live quad. beginFocusRect and endFocusSuccess have the same signatures as the pair in
 * IBracketsDrawer.
 */
package com.norletia.camera.preview;

import android.graphics.Rect;

import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;

/**
 * Events from a CameraController to its view.
 */
public interface CameraEventListener {
    void onSurfaceChanged(int width, int height);

    void onStartPreviewSuccess();

    void onCameraInitializationFailure(String msg);

    void beginFocusRect(Rect rect);

    void endFocusSuccess(Rect rect);

    /**
     * imageData is the JPEG in sensor orientation; imageOrientation is the clockwise rotation
     * that makes it upright. quad is the live quad already mapped into the rotated picture.
     */
    void onPictureTaken(byte[] imageData, int imageOrientation, PhotoProcessMode photoProcessMode, LiveEdgeQuad quad);
}
