/*
 * Hosts a camera preview inside a FrameLayout and wires a camera controller, a per-frame
 * edge-detection task and optional overlay views together. Construction builds the config, the
 * preview task (which reports back to this view) and a Camera1Preview controller, then restarts
 * the camera; startCameraPreview or switchCamera then inserts a fresh TextureView at child index 0
 * so views added later draw above it. Each processed frame arrives in handlerResult, which maps
 * the detected quad into view coordinates, updates the frame overlay, remembers the quad for
 * takePicture and gives the frame buffer back to the camera. A captured picture goes to
 * PhotoProcessTask, and its success or failure is forwarded to the listener.
 */
package com.norletia.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.norletia.camera.camera.Camera1Preview;
import com.norletia.camera.camera.CameraController;
import com.norletia.camera.camera.TakePictureModel;
import com.norletia.camera.listener.ABCCameraListener;
import com.norletia.camera.listener.PhotoProcessTaskCallBack;
import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.photoprocess.PhotoProcessTask;
import com.norletia.camera.photoprocess.ProcessParam;
import com.norletia.camera.photoprocess.ProcessResult;
import com.norletia.camera.plugin.IBracketsDrawer;
import com.norletia.camera.plugin.IFrameOverlay;
import com.norletia.camera.preview.CameraConfig;
import com.norletia.camera.preview.CameraEventListener;
import com.norletia.camera.preview.CameraPreviewTask;
import com.norletia.camera.preview.CameraSource;
import com.norletia.camera.utils.ALog;
import com.norletia.camera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: camera view
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ABCCameraView extends FrameLayout implements CameraPreviewTask.PreviewResultListener,CameraSource,CameraEventListener,PhotoProcessTaskCallBack{


    /**
     * Per-frame preview task; it is handed to the controller and reports its results back through
     * handlerResult.
     */
    private CameraPreviewTask previewHelper;
    /**
     * Display density, used in setFocus to convert the bracket size from dp to pixels.
     */
    private double density;
    private CameraController cameraSurface;

    /**
     * Shared by the preview task and the controller; built in the field initializer so it already
     * exists when initialize runs.
     */
    private CameraConfig cameraConfig = new CameraConfig(this);
    private IFrameOverlay frameOverlay;
    private ABCCameraListener cameraListener;
    /**
     * Quad from the most recent handlerResult call, passed to takePicture; null until the first
     * frame result arrives.
     */
    private LiveEdgeQuad lastQuad;
    /**
     * Cleared together with sampleY in clearSamples whenever the surface changes.
     */
    private List<Double> sampleX;
    private List<Double> sampleY;
    public boolean mTouchToFocusFlag = false;
    /**
     * Touch-focus area size in dp; setFocus multiplies it by density and rounds, so 50 at density
     * 3 gives 150 px.
     */
    public double mBracketsSize = 50.0d;
    /**
     * Picture rotation seen at the last updateFocusState check; a different rotation clears an
     * active focus.
     */
    private int lastOrientation;
    /**
     * Taken from cameraConfig.zoomLevel when a touch focus starts, and compared against the
     * current zoomLevel in updateFocusState.
     */
    private int focusOrientation;
    /**
     * Last requested flash mode, applied again when setPhotoProcessMode switches to a mode other
     * than PHOTO.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private TextureView previewView;
    /**
     * Copied into each ProcessParam at capture time, so changing it affects only pictures taken
     * afterwards.
     */
    private boolean autoCrop = false;
    private boolean isFocusing;
    private IBracketsDrawer bracketsDrawer;
    /**
     * 最后一次矫正
     */
    private CroppingQuad lastCorners  = null;


    public ABCCameraView(@NonNull Context context) {
        this(context, null);
    }

    public ABCCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Both shorter constructors end here, passing null attributes and -1 as the style.
     */
    public ABCCameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sampleX = new ArrayList(5000);
        sampleY = new ArrayList(5000);
        initialize();
    }

    /**
     * init
     */
    private void initialize() {
        this.density = getResources().getDisplayMetrics().density;

        // The preview task is created first because the controller is constructed with it; the
        // camera is restarted right away, before any TextureView is attached.
        previewHelper = new CameraPreviewTask(cameraConfig, this);
        cameraSurface = new Camera1Preview(getContext(), cameraConfig, previewHelper, this);
        cameraSurface.restartCamera();

    }

    /**
     * Returns a new TextureView on every call; callers replace the previous one instead of reusing
     * it.
     */
    public TextureView createPreviewImpl() {
        return new TextureView(getContext());
    }

    /**
     * stop
     */
    public void release() {
        // Closes the controller before releasing the preview task, and does both only when the
        // preview task exists.
        if (previewHelper != null) {
            cameraSurface.close();
            previewHelper.release();
        }
    }

    public void setIsTakeBeforeFocus(boolean isTakeBeforeFocus) {
        cameraSurface.setFocusBeforeCapture(isTakeBeforeFocus);
    }

    @Override
    public CameraController getCameraSurface() {
        return this.cameraSurface;
    }

    /**
     * When both the new corners and lastCorners are present, the caller's similarity flag is
     * replaced by a 15 dp similarity test and a similar quad returns without touching the overlay.
     * Otherwise the overlay's updateAnimationState decides whether the path is redrawn; a null
     * array tells it no quad was found.
     */
    public void setCorners(float[] corners, boolean isSimilarWithLastQuad) {
        if(frameOverlay != null){
            if (corners != null && lastCorners != null) {
                CroppingQuad newCorners = new CroppingQuad(corners);
                isSimilarWithLastQuad = CroppingQuad.isTwoQuadSimilar(newCorners, lastCorners, CommonUtils.dpToPx(this.getContext(), 15));
                if (isSimilarWithLastQuad) {
                    return;
                }
            }

            boolean updatePath = this.frameOverlay.updateAnimationState(corners != null, isSimilarWithLastQuad);
            if(updatePath){
                this.frameOverlay.updatePath(corners);
            }

        }

    }

    /**
     * Any previous TextureView is removed first; the controller becomes the surface listener
     * before the view is attached, and index 0 keeps overlay views drawn on top.
     */
    public void startCameraPreview() {
        if(previewView != null){
            removeView(previewView);
        }
        this.previewView = createPreviewImpl();
        this.previewView.setSurfaceTextureListener(this.cameraSurface);
        addView(this.previewView,0);
        this.cameraSurface.setTextureView(previewView);

    }

    public void stopCameraPreview() {

        this.cameraSurface.releaseCamera();
    }

    /**
     * Builds a new TextureView the same way as startCameraPreview before asking the controller to
     * switch, so the switched camera renders to a fresh surface.
     */
    public void switchCamera() {
        if(previewView != null){
            removeView(previewView);
        }

        this.previewView = createPreviewImpl();
        this.previewView.setSurfaceTextureListener(this.cameraSurface);
        addView(this.previewView,0);
        this.cameraSurface.setTextureView(previewView);

        this.cameraSurface.switchCamera();

    }

    /**
     * The mode is stored even without a controller, so setPhotoProcessMode can apply it later.
     */
    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
        if (this.cameraSurface != null) {
            this.cameraSurface.setFlashMode(flashMode);
        }

    }

    /**
     * The quad may be null before any frame result; onPictureTaken then substitutes a quad
     * covering the whole picture.
     */
    public void takePicture() {
        cameraSurface.takePicture(lastQuad);
    }

    public void setCameraListener(ABCCameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public void setShutterCallback(Camera.ShutterCallback ShutterCallback) {
        cameraConfig.setShutterCallback(ShutterCallback);
    }


    public void setAutoCrop(boolean autoCrop) {
        this.autoCrop = autoCrop;
    }

    @Override
    public void beginFocusRect(Rect rect) {
        if(bracketsDrawer != null)
        {
            bracketsDrawer.beginFocusRect(rect);
        }
    }

    @Override
    public void endFocusSuccess(Rect rect) {
        if(bracketsDrawer != null)
        {
            bracketsDrawer.endFocusSuccess(rect);
        }
    }

    /**
     * Does nothing unless the external focus receiver is available. On rotation it just clears
     * isFocusing; otherwise an active focus is cleared when the picture rotation changed or the
     * current zoomLevel lies strictly between the two bounds derived from focusOrientation, and
     * lastOrientation is refreshed. For a non-negative focusOrientation such as 30, both bounds
     * equal 30, so the strict range check never matches and only the rotation check applies.
     */
    private void updateFocusState(boolean isOnRotation) {
        if (com.microsoft.ai.b.a() != null) {
            if (isOnRotation) {
                this.isFocusing = false;
            } else {
                if (this.isFocusing) {
                    if (this.cameraConfig.getPictureRotation() != this.lastOrientation) {
                        this.isFocusing = false;
                    }

                    int curZoom = this.cameraConfig.zoomLevel;
                    if (this.focusOrientation != -1 && curZoom != -1) {
                        int startDegree = this.focusOrientation % 360;
                        int endDegree = (this.focusOrientation + 360) % 360;
                        if (startDegree > endDegree) {
                            if (curZoom > startDegree || curZoom < endDegree) {
                                this.isFocusing = false;
                            }
                        } else if (curZoom < endDegree && curZoom > startDegree) {
                            this.isFocusing = false;
                        }
                    }
                }

                this.lastOrientation = this.cameraConfig.getPictureRotation();
            }
        }
    }

    /**
     * Buffers are re-added to the controller only when both sample lists exist.
     */
    private void clearSamples() {
        if (this.sampleY != null && this.sampleX != null) {
            this.sampleY.clear();
            this.sampleX.clear();
            cameraSurface.addPreviewBuffers();
        }
    }

    /**
     * Does nothing until the preview is ready. With the external receiver present, the touch point
     * is mapped from view coordinates into preview coordinates by undoing the preview rotation and
     * scaling, sent with the preview size, and the focus start is recorded for updateFocusState.
     * The controller's touch focus runs either way, bounded by the whole view and using the
     * bracket size in pixels.
     */
    public void setFocus(int x, int y) {
        if (cameraSurface.isPreviewReady()) {
            com.microsoft.ai.a focusReceiver = com.microsoft.ai.b.a();
            if (focusReceiver != null) {
                int[] previewSize = cameraSurface.getPreviewSize();
                float newWidth = previewSize[0];
                float newHeight = previewSize[1];
                float[] rotated = CommonUtils.transformWithRotationAndScaling((float) this.getWidth(), (float) this.getHeight(), newWidth, newHeight, -this.cameraConfig.getPreviewRotation(), new float[]{(float) x, (float) y});
                rotated = CommonUtils.transformPoint(newWidth, newHeight, 0, rotated[0], rotated[1]);
                focusReceiver.a(rotated[0], rotated[1], newWidth, newHeight);
                this.isFocusing = true;
                this.focusOrientation = this.cameraConfig.zoomLevel;
            }
            cameraSurface.startTouchFocus(x, y,new Rect(0,0,this.getWidth(),this.getHeight()), (int) Math.round(this.mBracketsSize * this.density));
        }
    }

    /**
     * Removing the view before adding it keeps the same drawer view from being added twice.
     */
    public void setBracketsDrawer(IBracketsDrawer bracketsDrawer){
        this.bracketsDrawer = bracketsDrawer;

        if(bracketsDrawer != null){
            removeView(bracketsDrawer.getView());
            addView(bracketsDrawer.getView());
        }
    }

    /**
     * Runs for each processed preview frame. The quad is cloned before transforming so lastQuad
     * keeps preview-frame coordinates, then scaled from the request size to the view size using
     * the request rotation. The frame's byte buffer goes back to the camera whenever a controller
     * exists, even without an overlay, so the preview callback keeps getting buffers to fill.
     */
    @Override
    public void handlerResult(CameraPreviewTask.FrameResult result) {
        LiveEdgeQuad quad = result.quad;
        CameraPreviewTask.FrameRequest request = result.request;

        this.lastQuad = quad;


        if(frameOverlay != null){
            CroppingQuad resultCorners = null;
            if (quad.quad != null) {
                resultCorners = quad.quad.clone();

                resultCorners.transform(request.width, request.height,getWidth(),
                        getHeight(),request.rotation);
            }

            this.setCorners(resultCorners == null ? null : resultCorners.toFloatArray(), quad.isSimilarToLastQuad);
        }


        if (cameraSurface != null) {
            cameraSurface.addCallbackBuffer(request.data);
        }
    }

    /**
     * The new overlay must be non-null, because its view is added unconditionally.
     */
    public void setFrameOverlay(IFrameOverlay frameOverlay) {
        if (this.frameOverlay != null) {
            removeView(this.frameOverlay.getView());
        }
        this.frameOverlay = frameOverlay;
        addView(this.frameOverlay.getView());
    }

    /**
     * A surface size change stops the preview callback, resets focus as a rotation would, and
     * clears samples while re-adding buffers.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        this.resetFocus();
        this.clearSamples();
    }

    private void resetFocus() {
        if (cameraSurface != null) {
            cameraSurface.stopPreviewCallback();
            this.updateFocusState(true);
        }
    }


    @Override
    public void onCameraInitializationFailure(String msg) {
        if(cameraListener != null){
            cameraListener.openCameraFail(msg);
        }
        ALog.dTag("zc","onCameraInitializationFailure: ");
    }

    /**
     * PHOTO mode clears anything the frame overlay has drawn; every other mode reapplies the
     * stored flash mode.
     */
    public void setPhotoProcessMode(PhotoProcessMode photoProcessMode){
        this.cameraSurface.setPhotoProcessMode(photoProcessMode);
        if(photoProcessMode == PhotoProcessMode.PHOTO){
            if(this.frameOverlay != null){
                this.frameOverlay.clean();
            }
        }else{
            this.cameraSurface.setFlashMode(flashMode);
        }
    }

    public void setTakePhotoModel(TakePictureModel takePicturePolicy){
        this.cameraSurface.setTakePictureModel(takePicturePolicy);
    }


    @Override
    public void onStartPreviewSuccess() {
        if(cameraListener != null){
            cameraListener.onStartPreviewSuccess();
        }
    }

    @Override
    public PhotoProcessMode getModel() {
        return cameraSurface.getPhotoProcessMode();
    }

    /**
     * A null image is ignored. Without a detected quad the base quad spans the full size from
     * getPictureSize; the parameters go to a new PhotoProcessTask, which reports back through
     * onProcessSuccess or onProcessFail.
     */
    @Override
    public void onPictureTaken(byte[] imageData, int imageOrientation, PhotoProcessMode photoProcessMode,LiveEdgeQuad quad) {
        if(imageData != null){
            ProcessParam processParam = new ProcessParam();
            processParam.photoProcessMode = photoProcessMode;
            processParam.data = imageData;
            int[] pictureSize = cameraSurface.getPictureSize();
            processParam.baseQuad = quad == null ? new LiveEdgeQuad(new CroppingQuad(pictureSize[0],pictureSize[1]),false).quad:quad.quad;
            processParam.rotation = imageOrientation;
            processParam.isAutoCrop = autoCrop;
            new PhotoProcessTask(this).execute(processParam);
        }
    }

    @Override
    public void onProcessSuccess(ProcessResult processResult) {
        if(cameraListener != null){
            cameraListener.onTakeSuccess(processResult.orgPath,processResult.cropBitmap,processResult.croppingQuad);
        }
    }

    @Override
    public void onProcessFail() {
        if(cameraListener != null){
            cameraListener.onTakeFail();
        }
    }

    /**
     * Each touch goes to the controller's pinch detector, when there is one, and then to the
     * listener; returning true keeps the view receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cameraSurface != null && cameraSurface.getScaleGestureDetector() != null) {
            cameraSurface.getScaleGestureDetector().onTouchEvent(event);
        }
        if(cameraListener != null){
            cameraListener.onTouchEvent(event);
        }
        return true;
    }
}
