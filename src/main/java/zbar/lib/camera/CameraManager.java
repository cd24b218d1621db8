/*
 * Wraps the one camera the scanner uses, reached through get() after init. openDriver must come
 * first: it opens the camera, binds the preview surface, picks the preview size and focus mode,
 * turns the display to portrait and records the preview size; every other method does nothing
 * while no camera is open. The previewing flag keeps startPreview and stopPreview from repeating,
 * and frame and focus requests are dropped unless the preview runs.
 */
package zbar.lib.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The scanner's camera: opens the back camera in portrait, previews into the SurfaceHolder, hands
 * single preview frames and autofocus results to a Handler, and switches the torch.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    /**
     * Stays null until init, so get() returns null before it.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    public static void init(Context context) {
        // Later calls are ignored; only the first application context is kept, so the singleton
        // holds no Activity.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera (if not yet open) and sets the preview size closest to the screen.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // While the camera is open, a second call changes nothing, not even the surface.
        if (camera == null) {
            // Camera.open() without an id opens the first back-facing camera and gives null when
            // there is none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Preview sizes are landscape; the screen is held in portrait.
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes(),
                    Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
            // With no size list, the camera keeps its default preview size.
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Without auto focus the camera keeps its default mode, and requestAutoFocus may then
            // throw, which it catches.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            // Rotates only what the surface shows; frames passed to callbacks stay landscape,
            // which is why the decoder turns them.
            camera.setDisplayOrientation(90);
            // Read back after setParameters, so the recorded size is the one in force even when no
            // size was chosen.
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            cameraResolution = new Point(previewSize.width, previewSize.height);
        }
    }

    private static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // The distance is the sum of both differences; for a 1920x1080 target, 1280x720
                // scores 640 + 360 = 1000 and 1920x1080 scores 0. Strict less-than keeps the
                // earlier size on a tie, and an empty or null list gives null.
                long diff = Math.abs(size.width - width) + Math.abs(size.height - height);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return best;
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public void closeDriver() {
        if (camera != null) {
            // Release also ends the preview, so the flag is reset for the next open;
            // cameraResolution keeps its last value.
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Drops a pending frame request so no frame arrives after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, arg1 width, arg2 height, obj the
     * NV21 bytes.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Reads cameraResolution when the frame arrives; it holds the size recorded by
                    // openDriver.
                    handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Focuses once; handler gets message what 1.5 s after it ends, to focus again.
     */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // Scheduled whether focus succeeded or not, so focusing repeats until the
                        // handler stops asking.
                        handler.sendEmptyMessageDelayed(what, 1500L);
                    }
                });
            } catch (RuntimeException e) {
                // No autofocus on this camera: the fixed focus stays.
            }
        }
    }

    public void openLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void offLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            // A device without a flash reports null or lacks the mode, and the call then does
            // nothing.
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }
}
