/*
 * Drives a device camera through the legacy android.hardware.Camera API and also serves as the
 * TextureView's SurfaceTextureListener. Opening, sizing and preview are driven by the texture
 * callbacks. When the surface appears, the camera is opened with its focus mode and fps range.
 * updateSurface then stops the preview, chooses picture and preview sizes, applies orientation,
 * flash and exposure, resizes the view and starts the preview again. The shared cameraState field
 * gates user actions: touch focus and capture run only while READY or ADJUSTING_FOCUS, and a
 * capture holds TAKEN_PHOTO until the picture callback or a release changes it. Preview frames go
 * to the CameraPreviewTask through two queued buffers, and captured image bytes go to the
 * CameraEventListener with the picture rotation, the process mode and the edge quad mapped into
 * picture coordinates.
 */
package com.norletia.camera.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.norletia.camera.CameraZoomListener;
import com.norletia.camera.cons.CameraState;
import com.norletia.camera.cons.FocusType;
import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.preview.CameraConfig;
import com.norletia.camera.preview.CameraEventListener;
import com.norletia.camera.preview.CameraPreviewTask;
import com.norletia.camera.preview.size.CameraSizeHelper;
import com.norletia.camera.utils.ALog;
import com.norletia.camera.utils.CameraParametersHelper;
import com.norletia.camera.utils.RectUtility;
import com.norletia.camera.utils.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
public class Camera1Preview implements CameraController {


    /**
     * View whose layout params adjustPreviewSize rewrites to match the preview aspect ratio; it
     * must be set through setTextureView before the first surface update reaches layoutPreview.
     */
    private TextureView textureView;
    /**
     * SINGLE leaves the preview stopped after a capture; MORE restarts it inside the picture
     * callback so further captures can follow.
     */
    private TakePictureModel takePictureModel = TakePictureModel.SINGLE;

    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * Records what the device supports, decided on each open by chooseFocusType; the camera's live
     * focus mode can differ, because touch focus switches a CONTINUOUS camera to AUTO.
     */
    private FocusType focusType;
    /**
     * When false, takePicture always captures at once without an autofocus pass.
     */
    private boolean focusBeforeCapture = true;

    /**
     * Null whenever no camera is open; getParameters, getPreviewSize, getPictureSize and
     * startTouchFocus call it without a null check, so they require an open camera.
     */
    private Camera camera;
    /**
     * Set by selectBackCamera, toggled between 0 and 1 by switchCamera, and read by openCamera and
     * applyDisplayOrientation.
     */
    private int cameraId;
    private ScaleGestureDetector mScaleDetector;
    private CameraEventListener listener;
    private Context context;

    private CameraConfig cameraConfig;
    private CameraPreviewTask previewBufferCallback;
    private LiveEdgeQuad liveEdgeQuad;

    /**
     * Null until the first open. Lifecycle: IDLE after open or stopPreview, READY after
     * startPreview, ADJUSTING_FOCUS during touch focus, TAKEN_PHOTO from takePicture, NOT_READY
     * after release, ERROR when opening yields no camera.
     */
    private CameraState cameraState;

    private PhotoProcessMode photoProcessMode = PhotoProcessMode.WHITEBOARD;
    /**
     * Supported flash modes, rebuilt by updateFlashModes in the fixed order auto, on, off, torch;
     * empty until the first surface update or on devices without a flash.
     */
    private List<String> flashModes = new ArrayList<>();
    /**
     * Requested mode, remembered even when it cannot be applied yet, so the next updateFlashModes
     * applies it if the device supports it.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;

    public Camera1Preview(Context context, CameraConfig cameraConfig, CameraPreviewTask previewBufferCallback, CameraEventListener listener) {
        this.listener = listener;
        this.cameraConfig = cameraConfig;
        this.previewBufferCallback = previewBufferCallback;
        this.context = context;

        // Only picks the camera id; the camera itself is opened later by restartCamera, normally
        // from onSurfaceTextureAvailable.
        selectBackCamera();
    }


    /**
     * Bytes for one 4:2:0 frame: a full-size luma plane plus two chroma planes of half width and
     * half height, rounded up. For 1280x720 that is 921600 + 640*360*2 = 1382400.
     */
    private static int calculateFrameSize(Camera.Size size) {
        return size.width * size.height + ((size.width + 1) / 2) * ((size.height + 1) / 2) * 2;
    }

    /**
     * Opens the camera into the camera field and configures focus mode, zoom detector and fps
     * range, but does not start the preview; updateSurface does that once a texture and sizes
     * exist. On failure the half-opened camera is released and the exception rethrown to
     * restartCamera.
     */
    private Camera openCamera(int cameraId) {
        try {
            ALog.dTag("Camera1Surface", "open start");
            camera = Camera.open(cameraId);
            ALog.dTag("Camera1Surface", "open end");
            final Camera.Parameters parameters = getParameters();
            if (parameters == null) {
                return null;
            }

            focusType = chooseFocusType(parameters);
            switch (focusType) {
                case CONTINUOUS:
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    break;
                case AUTO:
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    break;
            }
            // The zoom listener is bound to this Camera instance, so a new detector is built on
            // every open to replace one tied to a released camera.
            mScaleDetector = new ScaleGestureDetector(getContext(), new CameraZoomListener(camera));

            // The range is applied only when the helper returns one; otherwise the device default
            // fps range stays.
            final int[] range = new CameraParametersHelper(parameters).determineFpsRange();
            if (range != null) {
                parameters.setPreviewFpsRange(range[0], range[1]);
            }
            ALog.dTag("Camera1Surface", "Calling Camera.setParameters() from initializeCamera()");

            applyParameters(camera, parameters);

            // IDLE rather than READY: the preview is not running yet, so takePicture and
            // startTouchFocus stay refused.
            cameraState = CameraState.IDLE;

            return camera;
        } catch (Exception e) {
            ALog.dTag("Camera1Surface", "failed to open Camera. cameraId = " + cameraId);
            ALog.dTag("Camera1Surface", "exception", e);
            if (camera != null) {
                camera.release();
                camera = null;
            }
            throw e;
        }
    }

    /**
     * Returns STATIC when the device lacks the autofocus feature or supports neither mode.
     * Otherwise continuous-picture is preferred over plain auto, so a device offering both gets
     * CONTINUOUS.
     */
    private FocusType chooseFocusType(final Camera.Parameters parameters) {
        FocusType focusType = FocusType.STATIC;

        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            return focusType;
        }

        final List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes != null) {
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                focusType = FocusType.CONTINUOUS;
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                focusType = FocusType.AUTO;
            }
        }
        return focusType;
    }

    /**
     * Fits the preview's aspect ratio inside the view and centres it. Example in portrait with a
     * 1280x720 preview in a 1080x2000 view: widthRate 1280/720 inverted to 0.5625, heightRate
     * 0.54, so the width stays 1080 and the height becomes round(1080/0.5625) = 1920. A narrower
     * view ratio keeps the full height instead, and equal ratios keep the view size.
     * activityRotation is not read.
     */
    private void adjustPreviewSize(final int width,
                                    final int height,
                                    final int activityRotation,
                                    final int layoutOrientation) {
        // Skipped during a capture so a layout pass does not resize the view while the picture is
        // being taken.
        if (cameraState == CameraState.TAKEN_PHOTO || width == 0 || height == 0 || this.camera == null) {
            return;
        }
        final int outerWidth = width;
        final int outerHeight = height;
        ALog.dTag("Camera1Surface", "Calling Camera.getParameters() from adjustPreviewSize()");
        final Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }
        final Camera.Size size = parameters.getPreviewSize();
        if (size.width == 0 || size.height == 0) {
            return;
        }
        final int sensorWidth;
        final int sensorHeight;
        final FrameLayout.LayoutParams layoutParams;

        final float scale;
        // In portrait the preview is rotated, so its aspect ratio is inverted.
        double widthRate = (double) size.width / size.height;
        double heightRate = (double) outerWidth / outerHeight;
        if (layoutOrientation == Configuration.ORIENTATION_PORTRAIT) {
            widthRate = 1 / widthRate;
        }
        if (widthRate < heightRate) {
            sensorWidth = (int) Math.round(outerHeight * widthRate);
            sensorHeight = outerHeight;
        } else if (widthRate > heightRate) {
            sensorWidth = outerWidth;
            sensorHeight = (int) Math.round(outerWidth / widthRate);
        } else {
            sensorWidth = outerWidth;
            sensorHeight = outerHeight;
        }
        // The fitted size is multiplied by the factor from SdkUtils.getScaleForLayout before being
        // set on the view.
        scale = SdkUtils.getScaleForLayout(sensorWidth, sensorHeight, outerWidth, outerHeight, 0, Surface.ROTATION_0);

        layoutParams = new FrameLayout.LayoutParams((int) (sensorWidth * scale), (int) (sensorHeight * scale));
        layoutParams.gravity = Gravity.CENTER;
        textureView.setLayoutParams(layoutParams);
    }

    /**
     * Reconfigures the camera for a new or resized surface. The order is: stop the preview, set
     * sizes, apply orientation, flash and exposure, lay out the view, attach the texture and
     * restart. The frame callback removed here is not registered again by this method;
     * addPreviewBuffers or resetPreviewCallback restores frame delivery.
     */
    private void updateSurface(final SurfaceTexture surface, final int width, final int height) {
        ALog.dTag("Camera1Surface", "surfaceChanged: ");

        if (surface == null || camera == null) {
            return;
        }

        // Returning here keeps the preview from being restarted underneath a capture in progress.
        if (cameraState == CameraState.TAKEN_PHOTO) {
            ALog.dTag("Camera1Surface", "Orientation change while the photo is being taken.");
            return;
        }
        // Camera1 requires the preview to be stopped before its size changes, and existing frame
        // buffers would no longer match a new size.
        stopPreviewCallback();
        stopPreview();

        final Camera.Parameters parameters = getParameters();
        // The picture size is chosen first and passed to choosePreviewSize; either size is left
        // unchanged when the helper returns null.
        final CameraSizeHelper sizeHelper = new CameraSizeHelper(width, height, parameters);
        final Camera.Size pictureSize = sizeHelper.getPictureSize();
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        final Camera.Size previewSize = sizeHelper.choosePreviewSize(pictureSize);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }

        // Sizes are committed first because applyDisplayOrientation, updateFlashModes and
        // applyExposureCompensation each read fresh parameters and write them back.
        applyParameters(camera, parameters);

        applyDisplayOrientation();
        updateFlashModes();
        applyExposureCompensation();

        layoutPreview(width, height);

        // A failure to attach the texture or start the preview is only logged; the state then
        // stays IDLE and onSurfaceChanged is not called.
        try {
            camera.setPreviewTexture(surface);
            startPreview();
            if (listener != null) {
                listener.onSurfaceChanged(width, height);
            }
        } catch (Exception e) {
            Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * A RuntimeException from setParameters is dropped, so the camera keeps its previous settings
     * and the caller continues.
     */
    private void applyParameters(final Camera camera, final Camera.Parameters parameters) {
        if (camera == null) {
            return;
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            return;
        }
    }

    /**
     * Maps Surface rotation constants to degrees; any other value yields 0.
     */
    private static int rotationToDegrees(final int rotation) {
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    /**
     * READY is set only after startPreview returns, so a throwing start leaves the earlier state
     * in place.
     */
    private void startPreview() {
        camera.startPreview();
        cameraState = CameraState.READY;
        if (listener != null) {
            listener.onStartPreviewSuccess();
        }
    }

    /**
     * Picks the first back-facing camera id, or 0 when none is back-facing, reusing the shared
     * cameraInfo object for each query.
     */
    private void selectBackCamera() {
        int num = Camera.getNumberOfCameras();
        for (int i = 0; i < num; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                return;
            }
        }
        cameraId = 0;
    }

    /**
     * Stores sensor orientation, display rotation in degrees and front-facing into cameraConfig,
     * which then supplies the preview rotation; getPictureRotation later uses the same config. The
     * context must be an Activity, since the rotation is read from its window manager.
     */
    private void applyDisplayOrientation() {

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        final int displayRotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();

        boolean mirror = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        cameraConfig.sensorOrientation = info.orientation;
        cameraConfig.displayRotation = rotationToDegrees(displayRotation);
        cameraConfig.frontFacing = mirror;

        camera.setDisplayOrientation(cameraConfig.getPreviewRotation());
    }

    /**
     * Rebuilds flashModes from the device's supported list and re-applies the remembered flashMode
     * if it is supported; an unsupported mode is kept but not applied. Throws
     * IllegalStateException when no camera is open.
     */
    private void updateFlashModes() {
        if (camera == null) {
            throw new IllegalStateException();
        }
        flashModes.clear();
        final Context context = getContext();
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            ALog.dTag("Camera1Surface", "Calling Camera.getParameters() from determineSupportedFlashMode()");
            final Camera.Parameters parameters = getParameters();
            if (parameters == null) {
                return;
            }
            final List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes != null) {
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    flashModes.add(Camera.Parameters.FLASH_MODE_AUTO);
                }
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    flashModes.add(Camera.Parameters.FLASH_MODE_ON);
                }
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    flashModes.add(Camera.Parameters.FLASH_MODE_OFF);
                }
                if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    flashModes.add(Camera.Parameters.FLASH_MODE_TORCH);
                }
            }
            if (flashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
                applyParameters(camera, parameters);
            }
        }
    }

    /**
     * Clears any auto-exposure lock and sets compensation from photoProcessMode. PHOTO uses 0;
     * other modes use a quarter of the minimum step. For example, minEv -12 gives round(-3.0) =
     * -3, and minEv -2 gives round(-0.5) = 0, since Math.round rounds halves upward.
     */
    private void applyExposureCompensation() {
        if (camera == null) {
            return;
        }
        final Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }
        final int minEv = parameters.getMinExposureCompensation();
        final int maxEv = parameters.getMaxExposureCompensation();
        // Exposure compensation is not supported
        if (minEv == 0 && maxEv == 0) {
            return;
        }
        if (parameters.isAutoExposureLockSupported()) {
            parameters.setAutoExposureLock(false);
        }
        if (photoProcessMode == PhotoProcessMode.PHOTO) {
            parameters.setExposureCompensation(0);
        } else {
            int ev = (int) Math.round(minEv * 0.25);
            parameters.setExposureCompensation(ev);
        }
        applyParameters(camera, parameters);
    }

    /**
     * Compares manufacturer plus model against fixed substrings; a match makes takePicture capture
     * without an autofocus pass.
     */
    private boolean isFocusWorkaroundDevice() {
        String deviceName = android.os.Build.MANUFACTURER + android.os.Build.MODEL;
        return deviceName.contains("XiaomiMI 4")
                || deviceName.contains("Genymotion");
    }

    /**
     * Requests a capture with the shutter callback from cameraConfig and no raw callback. The
     * image bytes are forwarded with the current picture rotation, process mode and the quad
     * stored by takePicture.
     */
    private void capturePhoto() {
        final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] bytes, final Camera cam) {
                final int rotation = cameraConfig.getPictureRotation();
                Camera1Preview.this.listener.onPictureTaken(bytes, rotation, photoProcessMode, liveEdgeQuad);

                // In SINGLE mode the state stays TAKEN_PHOTO, so takePicture and startTouchFocus
                // remain refused until a release or reopen changes it.
                if (takePictureModel == TakePictureModel.MORE) {
                    cam.startPreview();
                    cameraState = CameraState.READY;
                }
            }
        };
        camera.takePicture(cameraConfig.getShutterCallback(), null, pictureCallback);
    }

    /**
     * True only when the device supports continuous focus but the live mode is AUTO, which is the
     * switch startTouchFocus makes.
     */
    private boolean isTemporaryAutoFocus() {
        if (focusType != FocusType.CONTINUOUS) {
            return false;
        }
        ALog.dTag("Camera1Surface", "Calling Camera.getParameters() from isTemporaryAutoFocus()");
        final Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            return parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        return false;
    }

    @Override
    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    @Override
    public void setTakePictureModel(TakePictureModel takePictureModel) {
        this.takePictureModel = takePictureModel;
    }

    /**
     * Starts a capture when the preview is READY or focusing. It first maps the caller's edge quad
     * from preview coordinates to picture coordinates, then either captures at once or runs one
     * autofocus pass and captures from its callback.
     */
    @Override
    public void takePicture(final LiveEdgeQuad liveEdgeQuad) {
        if (cameraState != CameraState.READY && cameraState != CameraState.ADJUSTING_FOCUS) {
            // Do not take the next photo before capturePhoto() is called.
            return;
        }
        ALog.dTag("Camera1Surface", "Calling Camera.getParameters() from takePicture()");
        final Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }
        this.liveEdgeQuad = liveEdgeQuad;
        // A null quad, or a quad with no points, is stored as is and not transformed.
        if (this.liveEdgeQuad != null && this.liveEdgeQuad.quad != null) {
            Camera.Size previewSize = parameters.getPreviewSize();
            Camera.Size pictureSize = parameters.getPictureSize();
            int rotation = cameraConfig.getPictureRotation();

            int w = 0, h = 0;
            // The picture size is swapped only for 90 and 270 degrees: (90 + 90) % 180 == 0. A
            // 4000x3000 picture at 90 degrees gives w = 3000, h = 4000; at 0 degrees (0 + 90) %
            // 180 = 90, so the size stays unswapped.
            if (((rotation + 90) % 180) == 0) {
                w = pictureSize.height;
                h = pictureSize.width;
            } else {
                w = pictureSize.width;
                h = pictureSize.height;
            }
            this.liveEdgeQuad.quad.transform(previewSize.width, previewSize.height, w, h, rotation);
            this.liveEdgeQuad.quad.rotateIndex(cameraConfig.getPictureRotation());
            ALog.dTag("Camera1Surface", "mAdjustedLiveEdgeQuadOnTakePicture: " + this.liveEdgeQuad.quad.toString());
        }

        // Set before focusing or capturing, so a second takePicture or a touch focus arriving
        // meanwhile is refused.
        cameraState = CameraState.TAKEN_PHOTO;
        ALog.dTag("Camera1Surface", "CameraPreview.takePicture() is called.");
        cameraConfig.temporaryAutoFocus = isTemporaryAutoFocus();
        cameraConfig.focusMode = parameters.getFocusMode();
        // Capture right away when no focus pass is wanted; otherwise focus first and capture only once.
        if (focusType != FocusType.AUTO && cameraConfig.temporaryAutoFocus || !focusBeforeCapture || isFocusWorkaroundDevice() || focusType == FocusType.STATIC) {
            capturePhoto();
        } else {
            // The flag ensures at most one capture even if the autofocus callback fires more than
            // once.
            final AtomicBoolean taken = new AtomicBoolean();
            camera.autoFocus(new Camera.AutoFocusCallback() {

                @Override
                public void onAutoFocus(final boolean b, final Camera c) {
                    if (!taken.getAndSet(true)) {
                        capturePhoto();
                    }
                }
            });
        }
    }

    /**
     * Reallocates the preview buffers and re-applies exposure, which depends on the mode; both
     * steps do nothing while no camera is open.
     */
    @Override
    public void setPhotoProcessMode(final PhotoProcessMode photoProcessMode) {
        this.photoProcessMode = photoProcessMode;
        resetPreviewCallback();

        applyExposureCompensation();
    }

    /**
     * Always remembers the mode, but applies it immediately only when the preview is READY and the
     * mode is in flashModes; otherwise the next updateFlashModes applies it if supported.
     */
    @Override
    public void setFlashMode(final String flashMode) {
        this.flashMode = flashMode;
        if (cameraState == CameraState.READY && flashModes.contains(flashMode)) {
            final Camera.Parameters parameters = getParameters();
            parameters.setFlashMode(flashMode);
            applyParameters(camera, parameters);
        }
    }

    @Override
    public void setFocusBeforeCapture(final boolean focusBeforeCapture) {
        this.focusBeforeCapture = focusBeforeCapture;
    }

    /**
     * With setPreviewCallbackWithBuffer, frames are delivered only into queued buffers, so the
     * consumer hands each processed buffer back through here.
     */
    @Override
    public void addCallbackBuffer(byte[] buf) {
        if (camera != null) {
            camera.addCallbackBuffer(buf);
        }
    }

    /**
     * Removes the frame callback, then allocates fresh buffers sized for the current preview size
     * and registers the callback again.
     */
    public void resetPreviewCallback() {
        stopPreviewCallback();

        addPreviewBuffers();
    }

    /**
     * Allocates two frame buffers of calculateFrameSize bytes each for the current preview size,
     * stores them in the preview task, queues them with the camera and registers the task as the
     * buffered callback. Replaces any earlier buffer array held by the task.
     */
    @Override
    public void addPreviewBuffers() {
        if (camera == null || previewBufferCallback == null) {
            return;
        }
        final Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            final Camera.Size size = parameters.getPreviewSize();
            final int bufferSize = calculateFrameSize(size);
            // Two buffers let the camera fill one while the other is being processed.
            final int bufferCount = 2;

            ALog.dTag("Camera1Surface", String.format("Adding preview buffers: %d * %d bytes", bufferCount, bufferSize));

            previewBufferCallback.setFrameBuffers(new byte[bufferCount][]);
            for (int i = 0; i < previewBufferCallback.getFrameBuffers().length; i++) {
                previewBufferCallback.getFrameBuffers()[i] = new byte[bufferSize];
                camera.addCallbackBuffer(previewBufferCallback.getFrameBuffers()[i]);
            }

            camera.setPreviewCallbackWithBuffer(previewBufferCallback);
        }
    }

    /**
     * Requires an open camera; each call returns a new parameters object that must be passed to
     * applyParameters for any change to take effect.
     */
    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    @Override
    public PhotoProcessMode getPhotoProcessMode() {
        return photoProcessMode;
    }

    /**
     * Toggles between ids 0 and 1: any id other than 1 becomes 1. It releases first and reopens,
     * but the preview starts only on the next updateSurface.
     */
    @Override
    public void switchCamera() {
        releaseCamera();

        if (cameraId == 1) {
            cameraId = 0;
        } else {
            cameraId = 1;
        }

        restartCamera();
    }

    /**
     * Stops frames and the preview, releases the device, and marks NOT_READY even when no camera
     * was open.
     */
    @Override
    public void releaseCamera() {
        if (camera != null) {
            stopPreviewCallback();
            stopPreview();

            camera.release();
            camera = null;
        }
        cameraState = CameraState.NOT_READY;
    }

    @Override
    public void stopPreviewCallback() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
        }
    }

    /**
     * A RuntimeException from stopPreview is swallowed, so the frame callback is still cleared and
     * the state still drops to IDLE.
     */
    public void stopPreview() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
            }
            Log.i("_MK_", "Setting PreviewCallback as null");
            camera.setPreviewCallbackWithBuffer(null);
            cameraState = CameraState.IDLE;
        }
    }

    /**
     * Releases any open camera and opens cameraId again. An open failure is reported to the
     * listener, and the finally block sets ERROR whenever no camera resulted.
     */
    @Override
    public void restartCamera() {
        if (camera != null) {
            releaseCamera();
        }
        try {
            camera = openCamera(cameraId);
        } catch (Exception e) {
            listener.onCameraInitializationFailure(e.getMessage());
        } finally {
            if (camera == null) {
                cameraState = CameraState.ERROR;
                Log.e("zc", "open error");
                return;
            }
        }
    }

    /**
     * Width and height as reported by the camera parameters, not swapped for display rotation.
     */
    @Override
    public int[] getPreviewSize() {
        final Camera.Parameters parameters = camera.getParameters();
        final Camera.Size size = parameters.getPreviewSize();
        return new int[]{size.width, size.height};
    }

    @Override
    public int[] getPictureSize() {
        final Camera.Parameters parameters = camera.getParameters();
        final Camera.Size size = parameters.getPictureSize();
        return new int[]{size.width, size.height};
    }

    /**
     * Unlike releaseCamera, it clears only the frame callback before releasing and leaves
     * cameraState unchanged.
     */
    @Override
    public void close() {
        final Camera camera = this.camera;
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            this.camera = null;
        }
        // Camera#release() stops preview automatically
    }

    /**
     * True only while READY or ADJUSTING_FOCUS; false before the first open, when the state is
     * null.
     */
    @Override
    public boolean isPreviewReady() {
        return cameraState != null && (cameraState == CameraState.READY || cameraState == CameraState.ADJUSTING_FOCUS);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Reads display rotation and layout orientation from the context, which must be an Activity.
     */
    protected void layoutPreview(final int viewWidth, final int viewHeight) {
        int rotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
        adjustPreviewSize(viewWidth, viewHeight, rotation, getContext().getResources().getConfiguration().orientation);
    }

    /**
     * Focuses on a tapped point. focusRect is a square of side focusRatio centred on (x, y); for
     * example x=500, y=800, focusRatio=200 gives (400, 700, 600, 900), and an odd focusRatio loses
     * one pixel to integer division. The square is moved with areaRect and reported to the
     * listener. The metering rectangle passed to the camera is computed separately by RectUtility
     * from the point, area size and preview rotation.
     */
    @Override
    public void startTouchFocus(int x, int y, Rect areaRect, int focusRatio) {
        if (cameraState != CameraState.READY && cameraState != CameraState.ADJUSTING_FOCUS) {
            return;
        }

        final Camera camera = this.camera;
        camera.cancelAutoFocus();

        final Rect focusRect;
        focusRect = new Rect(x - focusRatio / 2, y - focusRatio / 2, x + focusRatio / 2, y + focusRatio / 2);
        final Rect meteringRect;
        RectUtility.moveInRect(focusRect, areaRect);
        meteringRect = RectUtility.computeFocusAreaFromPoint(x, y, focusRatio, areaRect.width(), areaRect.height(), cameraConfig.getPreviewRotation());
        final List<Camera.Area> focusAreas;
        focusAreas = new ArrayList<Camera.Area>();
        // 1000 is the highest weight a Camera.Area accepts.
        final Camera.Area focusArea = new Camera.Area(meteringRect, 1000);
        focusAreas.add(focusArea);
        ALog.dTag("Camera1Surface", "Calling Camera.getParameters() from startTouchFocus()");
        final Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }
        // Continuous focus is switched to AUTO so autoFocus() uses the tapped area.
        // isTemporaryAutoFocus() later detects this switch.
        if (focusType == FocusType.CONTINUOUS) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        parameters.setFocusAreas(focusAreas);

        ALog.dTag("Camera1Surface", "Calling Camera.setParameters() from startTouchFocus()");
        applyParameters(camera, parameters);

        if (listener != null) {
            listener.beginFocusRect(focusRect);
        }
        // Set before autoFocus so the callback can tell whether the focus pass is still the latest
        // action.
        cameraState = CameraState.ADJUSTING_FOCUS;
        camera.autoFocus(new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean b, Camera camera) {
                // Returns to READY only if still focusing, so a capture that set TAKEN_PHOTO
                // meanwhile is not overridden; the listener hears of success only.
                if (cameraState == CameraState.ADJUSTING_FOCUS) {
                    cameraState = CameraState.READY;
                    if (b && listener != null) {
                        listener.endFocusSuccess(focusRect);
                    }
                }
            }
        });
    }

    /**
     * Opens the camera if none is open, then configures sizes and starts the preview on this
     * texture.
     */
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        ALog.dTag("Camera1Surface", "onSurfaceTextureAvailable: ", width, height);
        if (camera == null) {
            restartCamera();
        }
        updateSurface(surface, width, height);
    }

    /**
     * Ignored while no camera is open; otherwise the whole updateSurface sequence runs again for
     * the new size.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (camera != null) {
            updateSurface(surface, width, height);
        }
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Null until the first successful open; each open replaces it with a detector bound to the new
     * camera.
     */
    @Override
    public ScaleGestureDetector getScaleGestureDetector() {
        return mScaleDetector;
    }
}
