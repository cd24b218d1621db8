/*
 * Runs the scanner end to end on Robolectric with native graphics. The first test sends a
 * startQrcodeScan action through JsInterface on the main screen and builds CaptureActivity from
 * the intent that was started. It feeds a blank preview frame so the flash-light button appears,
 * and toggles the torch on and off. It then feeds a frame holding a drawn QR code, so the decode
 * finishes the capture screen, and hands that result to MainActivity, which must load doAfterScan
 * into the tab. The second test has one user create a class and another pick its QR picture from
 * the album, and expects JoinClassActivity.
 */
package com.velvotro.landing.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.crateclass.JoinClassActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.common.JsInterface;
import com.velvotro.landing.enums.ApplyTypeEnums;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import zbar.lib.CaptureActivity;
import zbar.lib.camera.CameraManager;

/** Web tab bridge and scanner: the light in the dark, camera frame decoded back to the page, a class link picked from the album joins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends LandingTest {

    /** The phone is on vibrate, so the scanner does not beep. */
    @Before
    public void vibrateOnly() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    /**
     * Both halves share one CaptureActivity and its camera, so the light checks run before the
     * decoding frame, which finishes the screen.
     */
    @Test
    public void webTabScanFromCameraReachesPageAndDarkOffersLight() throws Exception {
        smsLogin("13900001101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.tencent.smtt.sdk.WebView tab = new com.tencent.smtt.sdk.WebView(main);
        main.addContentView(tab, new ViewGroup.LayoutParams(1, 1));
        // The activity is both arguments here. setWebView gives the bridge the view that the final
        // await reads doAfterScan from.
        JsInterface bridge = new JsInterface(main, main);
        bridge.setWebView(tab);
        // The same JSON array form that the page's queue hands to the bridge: one action object
        // naming the call.
        bridge.onReceiveValue("[{\"actionType\":\"startQrcodeScan\"}]");
        // The scan must be started for a result, so that receiveResult can route the capture
        // screen's answer back to MainActivity below.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(557, scan.requestCode);

        // Declared before the capture screen is created, so the camera-flash feature is already
        // present while it sets up.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The surface callback is invoked by hand with the preview's holder, so the camera opens
        // as if the surface had appeared.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.capture_preview)).getHolder());
        Point size = CameraManager.get().getCameraResolution();
        // Reads CameraManager's private camera field by reflection to reach the camera whose
        // shadow takes preview frames. Renaming that field breaks this line.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        // A dark frame offers the light: a tap turns the torch on, the next off.
        shadowOf(camera.getParameters()).setSupportedFlashModes("torch", "off");
        // Runs the main looper's pending work for one second before any frame is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An all-zero frame in the preview's YUV layout: width×height luma bytes plus half as many
        // chroma bytes. For 640×480 that is 307200 + 153600 = 460800 bytes. Zero luma reads as a
        // dark scene.
        shadowOf(camera).invokePreviewCallback(new byte[size.x * size.y * 3 / 2]);
        final TextView light = capture.findViewById(R.id.flashLightIv);
        await(() -> light.getVisibility() == View.VISIBLE);
        light.performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        Thread.sleep(500); // the button takes no second tap within 0.5 s
        light.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());

        // The code's side is half the shorter preview side, for example 240 on a 640×480 preview,
        // so it fits inside the frame with a margin.
        BitMatrix code = qr("http://x/scan", Math.min(size.x, size.y) / 2);
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // x and y are the byte's position relative to the top-left corner of the centred code.
            // Bytes left of or above the code get negative values.
            int x = i % size.x - (size.x - code.getWidth()) / 2;
            int y = i / size.x - (size.y - code.getHeight()) / 2;
            // Only luma bytes inside the code's bounds that fall on a set module are dark. Chroma
            // bytes start at index size.x*size.y and are never dark.
            boolean dark = i < size.x * size.y && x >= 0 && y >= 0 && x < code.getWidth() && y < code.getHeight() && code.get(x, y);
            // Luma is 0 for a module and 255 elsewhere. Every chroma byte is 128, the neutral
            // value, so the frame is grey with no colour cast.
            frame[i] = (byte) (i < size.x * size.y ? (dark ? 0 : 255) : 128);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Waits for the decode, which runs off the test thread, to finish the capture screen.
        await(capture::isFinishing);

        // Passes the capture screen's result code and data to MainActivity as the answer to the
        // scan request.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        android.webkit.WebView page = (android.webkit.WebView) tab.getView();
        // This screen passes the URL in double quotes, while CommonWebViewActivity uses single
        // quotes with escaping.
        await(() -> "javascript:doAfterScan(\"http://x/scan\");".equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void classLinkPickedFromAlbumJoins() throws Exception {
        smsLogin("13900001102");
        // The first user creates a class through the server. The returned data object carries
        // cqrUrl, the link that the QR picture below encodes.
        JSONObject clazz = JSON.parseObject(HttpUtils.requestURLPost(base + "/mp/class/addClass.htm", params("name", "五年级三班", "rName", "杭州",
                "slName", "杭州第一小学", "subjectId", "1"), false, "")).getJSONObject("data");
        // A second user logs in, so the join is made by someone other than the class's creator.
        smsLogin("13900001103");
        BaseActivityUtils.checkLoginedUser(null); // its handler is made on the main thread, as the app's first screen does
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        click(capture, R.id.rightBtn2);
        ShadowActivity.IntentForResult album = shadowOf(capture).getNextStartedActivityForResult();
        // The album request is both started for a result and visible as the next started activity.
        assertEquals(album.intent, nextStarted());

        // Answers the album request with a file URI of a PNG holding the class's QR link, as a
        // picked picture would.
        shadowOf(capture).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrFile(clazz.getString("cqrUrl")))));
        Intent join = nextStarted();
        assertEquals(JoinClassActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(ApplyTypeEnums.QRCODE.getValue(), join.getIntExtra("apply_type", 0));
    }

    /**
     * Encodes text as a size×size QR matrix. The writer may return a larger matrix, so callers
     * read getWidth and getHeight.
     */
    static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** A picture of the QR code of text, as a PNG file. */
    static File qrFile(String text) throws Exception {
        BitMatrix code = qr(text, 300);
        Bitmap picture = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                // Set modules become opaque black and clear ones opaque white. The 0xff alpha
                // keeps the PNG fully opaque.
                picture.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // The name comes from the text's hash, so the same text always maps to the same file and a
        // repeat call overwrites it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr" + text.hashCode() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here. The try block closes
            // the stream even if compress fails.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
