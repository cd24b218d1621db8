/*
 * Contract for a camera back end that also acts as a TextureView's SurfaceTextureListener, so it
 * follows the texture's lifecycle. Through it callers control capture, focus, flash, processing
 * mode, preview frame buffers and camera switching. Preview and picture sizes are returned as
 * two-element width, height arrays.
 */
package com.norletia.camera.camera;

import android.graphics.Rect;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;

@SuppressWarnings("deprecation")
public interface CameraController extends TextureView.SurfaceTextureListener {

    void setTextureView(TextureView textureView);

    void setTakePictureModel(TakePictureModel takePictureModel);

    void takePicture(LiveEdgeQuad liveEdgeQuad);

    void setPhotoProcessMode(PhotoProcessMode photoProcessMode);

    void setFlashMode(String flashMode);

    void setFocusBeforeCapture(boolean focusBeforeCapture);

    void addCallbackBuffer(byte[] buff);

    void addPreviewBuffers();

    void switchCamera();

    void releaseCamera();

    void stopPreviewCallback();

    void restartCamera();

    int[] getPreviewSize();

    int[] getPictureSize();

    void close();

    boolean isPreviewReady();

    PhotoProcessMode getPhotoProcessMode();

    void startTouchFocus(int x, int y, Rect areaRect, int focusRatio);

    ScaleGestureDetector getScaleGestureDetector();
}
