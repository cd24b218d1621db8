/*
 * Needs CameraManager initialised and opened before it is built. Two handlers share the work: this
 * one, on the main thread, runs the focus loop and reacts to results, and decodeHandler, on its
 * own thread, receives each frame and decodes it. Each frame ends in DECODE_SUCCEEDED, which stops
 * both loops and passes the text to the activity, or in DECODE_FAILED, which asks for the next
 * frame, so at most one frame is in work at a time; quitSynchronously ends it all.
 */
package zbar.lib.decode;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.velvotro.landing.common.Constants;

import zbar.lib.CaptureActivity;
import zbar.lib.camera.CameraManager;

/**
 * Runs the scan: starts the preview, decodes one frame at a time on a "decode" thread inside the
 * activity's crop square, keeps refocusing, reports dark or bright surroundings about once a second
 * (Constants.ACTION_DARK_LIGHT), and hands a found code to CaptureActivity.handleDecode.
 */
public final class CaptureActivityHandler extends Handler {
    private static final int AUTO_FOCUS = 1;
    private static final int DECODE = 2;
    private static final int DECODE_SUCCEEDED = 3;
    private static final int DECODE_FAILED = 4;
    /**
     * Mean luma (0..255) under which the surroundings count as dark.
     */
    private static final int DARK_LUMA = 60;

    private final CaptureActivity activity;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Read and set in handleMessage on the main thread; reader and lastLightCheck are used only
     * from decode, on the decode thread.
     */
    private boolean previewing;
    private long lastLightCheck;

    public CaptureActivityHandler(CaptureActivity activity) {
        // The main looper puts focus and result messages on the main thread, whichever thread
        // builds this.
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // previewing must be on before the requests, since both are dropped while the preview is
        // off.
        CameraManager.get().startPreview();
        previewing = true;
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case AUTO_FOCUS:
                if (previewing) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // Clearing the flag stops the focus loop and keeps late failures from asking for
                // frames.
                previewing = false;
                activity.handleDecode((String) msg.obj);
                break;
            case DECODE_FAILED:
                if (previewing) {
                    CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * data: an NV21 landscape frame. Its luma plane is turned to portrait, the coordinates the
     * activity's crop square is given in.
     */
    private void decode(byte[] data, int width, int height) {
        // Light is measured on the raw frame, whose first width*height bytes are the NV21 luma
        // plane.
        checkLight(data, width * height);
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Turns the luma plane 90 degrees clockwise to match the display: source pixel (x,
                // y) goes to row x, column height-1-y. In a 4x3 frame, pixel (0, 0) lands at index
                // 2 of the 3-wide, 4-tall result.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int frameWidth = height;
        int frameHeight = width;
        // The crop is clamped to the portrait frame: in a 1080-wide frame, a crop from x 100 that
        // is 1200 wide is cut to 980.
        int left = Math.max(0, activity.getX());
        int top = Math.max(0, activity.getY());
        int cropWidth = Math.min(activity.getCropWidth(), frameWidth - left);
        int cropHeight = Math.min(activity.getCropHeight(), frameHeight - top);
        // A crop that starts past the frame would be empty, so the whole frame is scanned instead.
        if (cropWidth <= 0 || cropHeight <= 0) {
            left = 0;
            top = 0;
            cropWidth = frameWidth;
            cropHeight = frameHeight;
        }
        String text = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, frameWidth, frameHeight,
                    left, top, cropWidth, cropHeight, false);
            // A frame without a code throws ReaderException; reset then clears the reader's state
            // for the next frame, whether or not a code was found.
            text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            reader.reset();
        }
        if (text != null) {
            // Sent from the decode thread to this handler, so the result is handled on the main
            // thread.
            obtainMessage(DECODE_SUCCEEDED, text).sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
    }

    private void checkLight(byte[] data, int lumaSize) {
        long now = SystemClock.elapsedRealtime();
        // Runs at most once a second; frames in between skip the check.
        if (now - lastLightCheck < 1000L) {
            return;
        }
        lastLightCheck = now;
        long sum = 0;
        int count = 0;
        // Every 16th luma byte is sampled: a 1920x1080 frame gives 129600 samples, and a mean of
        // 45 is under 60, so dark.
        for (int i = 0; i < lumaSize; i += 16) {
            sum += data[i] & 0xff;
            count++;
        }
        boolean dark = count > 0 && sum / count < DARK_LUMA;
        Intent intent = new Intent(Constants.ACTION_DARK_LIGHT);
        // The package limits the broadcast to this app; it goes out on each check, whether or not
        // the result changed.
        intent.setPackage(activity.getPackageName());
        intent.putExtra(CaptureActivity.IS_DARK_LIGHT, dark);
        activity.sendBroadcast(intent);
    }

    public void quitSynchronously() {
        // Cleared first, so messages still queued do not ask for new frames or focus.
        previewing = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits up to 500 ms for the decode thread to end, keeping the interrupt flag if
            // interrupted.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results and focus requests already queued on the main thread.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }
}
