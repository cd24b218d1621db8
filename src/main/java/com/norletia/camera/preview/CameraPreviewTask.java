/*
 * Runs edge detection on camera preview frames off the main thread and hands each result back on
 * the main looper. onPreviewFrame filters frames, and submitFrame wraps one in a FrameRequest and
 * posts it to the process_frame HandlerThread. processFrame runs the detector and posts a
 * FrameResult to the main-looper handler, which clears busy before calling the listener. Only one
 * frame is in flight at a time, and release stops the background thread.
 */
package com.norletia.camera.preview;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.norletia.camera.camera.CameraController;
import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.trace.ProcessSession;
import com.norletia.camera.trace.ProcessTrace;
import com.norletia.camera.utils.ALog;

public class CameraPreviewTask implements Camera.PreviewCallback {

    private HandlerThread processThread = null;

    private Handler processHandler;
    private Handler resultHandler;

    private CameraConfig cameraConfig;
    private byte[][] frameBuffers;

    private PreviewResultListener listener = null;

    /**
     * Set when a request is posted and cleared on the main looper just before delivery. It is
     * volatile so the write is seen across threads.
     */
    private volatile boolean busy = false;


    public CameraPreviewTask(CameraConfig config, PreviewResultListener listener) {
        cameraConfig = config;
        this.listener = listener;

        processThread = new HandlerThread("process_frame");
        processThread.start();

        processHandler = new Handler(processThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                processFrame((FrameRequest) msg.obj);
            }
        };

        resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                busy = false;
                deliverResult((FrameResult) msg.obj);
            }
        };
    }

    private void processFrame(FrameRequest request) {
        LiveEdgeQuad quad = null;
        // A zero width or height skips detection and yields an empty quad.
        if (!(request.width == 0 || request.height == 0)) {
            com.microsoft.ai.a detector = com.microsoft.ai.b.a();
            if (detector != null) {
                quad = detector.a(request.data, request.width, request.height);
                if (quad != null && quad.quad != null) {
                    if (!quad.quad.isRectangle(request.width, request.height)) {

                    }
                }
            }
        }
        // Ending the trace here times detection only, not the hop back to the main thread.
        request.session.endTrace(request.trace);
        // A null result becomes a LiveEdgeQuad with no quad, so listeners never receive a null
        // quad object.
        if (quad == null) {
            quad = new LiveEdgeQuad(null, false);
        }
        Message.obtain(resultHandler, 0, new FrameResult(request, quad)).sendToTarget();
    }

    private void deliverResult(FrameResult result) {
        if (listener != null) {
            listener.handlerResult(result);
        }
    }

    public void submitFrame(byte[] bytes) {
        // Frames that arrive while an earlier one is being processed or delivered are dropped
        // rather than queued.
        if (busy) {
            return;
        }

        ProcessSession session = new ProcessSession();
        CameraController cameraController = cameraConfig.getCameraSurface();
        // Without a camera controller nothing is posted and busy stays false, so the next frame
        // tries again.
        if (cameraController != null) {
            busy = true;
            FrameRequest request = new FrameRequest();
            int[] previewSize = cameraController.getPreviewSize();
            request.rotation = cameraConfig.getPreviewRotation();
            request.width = previewSize[0];
            request.height = previewSize[1];
            request.data = bytes;
            request.session = session;
            request.trace = session.startTrace("LiveEdge");
            Message.obtain(processHandler, 0, request).sendToTarget();
        }
    }

    public void setFrameBuffers(byte[][] buffers) {
        this.frameBuffers = buffers;
    }

    public byte[][] getFrameBuffers() {
        return frameBuffers;
    }

    /**
     * Pending frames and undelivered results are discarded, and quitSafely then ends the
     * background looper.
     */
    public void release() {
        resultHandler.removeCallbacksAndMessages(null);
        processHandler.removeCallbacksAndMessages(null);
        processThread.quitSafely();
    }

    public interface PreviewResultListener {
        void handlerResult(FrameResult quad);

        PhotoProcessMode getModel();
    }


    public static class FrameRequest {
        public int width;
        public int height;
        public byte[] data;
        public int rotation;
        public ProcessSession session;
        public ProcessTrace trace;
    }

    public static class FrameResult {
        public LiveEdgeQuad quad;
        public FrameRequest request;

        public FrameResult(FrameRequest request, LiveEdgeQuad quad) {
            this.request = request;
            this.quad = quad;
        }
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (listener != null) {
            // In PHOTO mode no detection runs, and the buffer goes straight back to the camera.
            if (listener.getModel() == PhotoProcessMode.PHOTO) {
                camera.addCallbackBuffer(bytes);
                return;
            }
        }
        // Only arrays identical to one of the first two registered buffers pass. frameBuffers must
        // hold at least two entries, and with no buffers set nothing is processed.
        if (frameBuffers != null) {
            int i;
            for (i = 0; i < 2; i++) {
                if (frameBuffers[i] == bytes) {
                    break;
                }
            }
            if (i == 2) {
                ALog.dTag("CameraPreviewTask", "Ignore received data which was added before the last stopLiveEdge().");
                return;
            }
            // Detect the edges
            submitFrame(bytes);
        }

    }
}
