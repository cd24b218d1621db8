/*
 * Runs the photo route of score entry end to end, and separately checks the camera view's tap
 * focus and pinch zoom. openCamera registers one back-facing shadow camera and grants the camera
 * permission before the capture activity is built. The photo helper draws a table as JPEG bytes,
 * which are fed straight into the camera view's picture callback. From there the app moves to its
 * crop fragment, recognises the text and goes on through class choice, checking and sending, each
 * screen built from the intent the previous one started.
 */
package com.velvotro.landing.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletia.camera.ABCCameraView;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.velvotro.landing.LandingTest;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.classcircle.ChooseClazzActivity;
import com.velvotro.landing.activity.classcircle.ClassCircleActivity;
import com.velvotro.landing.activity.classcircle.ExcelCheckActivity;
import com.velvotro.landing.activity.classcircle.PaiYiPaiActivity;
import com.velvotro.landing.activity.classcircle.ScoreTutorialActivity;
import com.velvotro.landing.activity.classcircle.SendScoreActivity;
import com.velvotro.landing.activity.fragment.norletia.CameraFragment;
import com.velvotro.landing.activity.fragment.norletia.CropFragment;
import com.velvotro.landing.view.norletia.BracketsDrawerView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Scores by photo: tutorial → camera (the shadow camera; tap focus, pinch zoom) → crop → OCR stand-in (Tesseract) → class choice → check, correct and send. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScorePhotoTest extends LandingTest {

    @After
    public void clearCameras() {
        // Camera info is kept statically by ShadowCamera, so without this the camera added by
        // openCamera would carry into later tests.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void photoOfAPrintedTableIsRecognisedCheckedCorrectedAndSent() throws Exception {
        // The roster's second name differs by one character from the name drawn in the photo, so
        // that cell becomes an error to correct.
        long cid = Scores.teacherWithClass(server, base, "13800000081", "黄海", "周扬", "吴刚");
        ScoreTutorialActivity tutorial = Robolectric.buildActivity(ScoreTutorialActivity.class,
                new Intent().putExtra("class_id", cid)).setup().get();
        click(tutorial, R.id.takePhotoBtn);
        Intent pai = nextStarted();
        assertEquals(PaiYiPaiActivity.class.getName(), pai.getComponent().getClassName());

        final PaiYiPaiActivity activity = openCamera(pai);
        // With a camera registered and permission granted, the activity opens on its camera
        // fragment.
        assertTrue(current(activity) instanceof CameraFragment);

        // The shadow camera's shot has no bytes; a real JPEG goes the same way from the camera callback.
        ABCCameraView camera = (ABCCameraView) activity.findViewById(R.id.cameraView);
        // A header and three students; two cells are wrong on purpose: row 2's name is not on the
        // roster and row 3's first score is not a number.
        String[][] rows = {{"姓名", "语文", "数学"}, {"黄海", "92", "85"}, {"周洋", "88", "90"}, {"吴刚", "abc", "76"}};
        // The 90 matches the orientation registered in openCamera and the quarter turn drawn into
        // the photo.
        camera.onPictureTaken(photo(rows), 90, PhotoProcessMode.WHITEBOARD, null);
        await(() -> current(activity) instanceof CropFragment);
        // The crop view's bitmap is set after the fragment appears, so the test also waits for
        // that field before pressing next.
        await(() -> ReflectionHelpers.getField(activity.findViewById(R.id.crop_view), "bitmap") != null);
        // A cached token the server no longer knows: answered 10006, fetched anew and sent again.
        activity.getSharedPreferences("ocr_token", Context.MODE_PRIVATE).edit().putString("TOKEN", "stale").commit();
        // Reaching the class choice after this press shows recognition got through despite the
        // stale token.
        click(activity, R.id.rightBtn);
        Intent choose = nextStarted();
        assertEquals(ChooseClazzActivity.class.getName(), choose.getComponent().getClassName());
        // The class id from the tutorial intent is carried through the camera and crop screens to
        // the class choice.
        assertEquals(cid, choose.getLongExtra("param_select_class_id", 0));

        Robolectric.buildActivity(ChooseClazzActivity.class, choose).setup();
        Activity check = Robolectric.buildActivity(ExcelCheckActivity.class, nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Every drawn cell, the two wrong ones included, must come back as text at the same row
        // and column before any correction.
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                assertNotNull(rows[r][c], find(Scores.cell(check, r, c), rows[r][c]));
            }
        }
        assertEquals(View.VISIBLE, Scores.mask(check, 2, 0).getVisibility());
        assertEquals(View.VISIBLE, Scores.mask(check, 3, 1).getVisibility());
        // The two corrections match the masks checked above: the misspelt name and the non-numeric
        // score.
        Scores.edit(check, 2, 0, "周扬");
        Scores.edit(check, 3, 1, "80");
        click(check, R.id.rightBtn2);

        Activity send = Robolectric.buildActivity(SendScoreActivity.class, nextStarted()).setup().get();
        ((TextView) send.findViewById(R.id.scoreTitleEt)).setText("期中考试语文数学成绩");
        // With two subjects the send screen holds one full-mark field per subject, each set to
        // 100.
        ViewGroup subjects = (ViewGroup) send.findViewById(R.id.subjectLayout);
        for (int i = 0; i < subjects.getChildCount(); i++) {
            ((TextView) subjects.getChildAt(i).findViewById(R.id.scoreEt)).setText("100");
        }
        click(send, R.id.rightBtn2);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        Activity feed = Robolectric.buildActivity(ClassCircleActivity.class, nextStarted()).setup().get();
        // The feed loads from the server, so the test polls until the submitted title appears.
        await(() -> find(feed.getWindow().getDecorView(), "期中考试语文数学成绩") != null);
    }

    @Test
    public void tapFocusesWithBracketsAndPinchZooms() throws Exception {
        // An empty intent is enough here, since only the camera view is used.
        ABCCameraView camera = (ABCCameraView) openCamera(new Intent()).findViewById(R.id.cameraView);
        ((TextureView) camera.getChildAt(0)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Once the surface callback above has been invoked by hand, the view holds a Camera inside
        // its cameraSurface field, read here by reflection.
        Camera device = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "cameraSurface"), "camera");
        // Zoom support is set on the shadow parameters: top index 2, with ratios in hundredths,
        // 1.0, 1.5 and 2.0.
        device.getParameters().set("max-zoom", 2);
        device.getParameters().set("zoom-ratios", "100,150,200");
        // Taps land at the horizontal centre; touch puts every finger at half the view height.
        int x = camera.getWidth() / 2;

        touch(camera, MotionEvent.ACTION_DOWN, x);
        touch(camera, MotionEvent.ACTION_UP, x);
        // The focus brackets are the last child of the camera view.
        View brackets = camera.getChildAt(camera.getChildCount() - 1);
        assertTrue(brackets instanceof BracketsDrawerView);
        // The bracket rectangle is centred on the tap's x.
        assertEquals(x, ((Rect) ReflectionHelpers.getField(brackets, "mRect")).centerX());
        Bitmap drawn = Bitmap.createBitmap(camera.getWidth(), camera.getHeight(), Bitmap.Config.ARGB_8888);
        brackets.draw(new Canvas(drawn));
        // Differing from a blank bitmap of the same size proves the brackets drew something.
        assertFalse(drawn.sameAs(Bitmap.createBitmap(camera.getWidth(), camera.getHeight(), Bitmap.Config.ARGB_8888)));
        // Reporting focus success through the shadow camera's stored callback starts an animation
        // on the brackets.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        assertNotNull(brackets.getAnimation());

        // Pinch: one finger goes down, a second joins at pointer index 1 (shifted into the
        // action), then both spread, the gap growing from 200 to 600 to 1000 pixels.
        touch(camera, MotionEvent.ACTION_DOWN, x - 100);
        touch(camera, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 100, x + 100);
        touch(camera, MotionEvent.ACTION_MOVE, x - 300, x + 300);
        touch(camera, MotionEvent.ACTION_MOVE, x - 500, x + 500);
        // Spreading the fingers must raise the zoom index above zero.
        assertTrue(device.getParameters().getZoom() > 0);
    }

    private static PaiYiPaiActivity openCamera(Intent pai) {
        // A back-facing camera with sensor orientation 90 is registered as id 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // The permission is granted before the activity is built, so setup already finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(PaiYiPaiActivity.class, pai).setup().get();
    }

    /** Fingers at these x across the middle of the view. */
    private static void touch(View view, int action, float... xs) {
        // Pointer ids follow array order: 0 for the first x, 1 for the second.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = view.getHeight() / 2;
        }
        // Builds one event with xs.length pointers, no meta or button state and precision 1 on
        // both axes.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static Fragment current(PaiYiPaiActivity activity) {
        // The fragment in fm_content is the activity's current step.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fm_content);
    }

    /** A photo of a printed table on a white sheet on a dark desk, as the camera's JPEG (sensor orientation: the page turned a quarter left). */
    private static byte[] photo(String[][] rows) {
        // An 800 by 600 dark desk; the clip then limits the white sheet to x 100–700, y 80–520.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        canvas.clipRect(100, 80, 700, 520);
        canvas.drawColor(Color.WHITE);
        // After rotating -90 and translating, a point drawn at (x, y) lands at bitmap (y + 100,
        // 520 - x): rows run left to right and text runs upward.
        canvas.rotate(-90);
        canvas.translate(-520, 100);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(28);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                // Columns are 150 apart and rows 56; row 0, column 0 at (34, 86) lands at (186,
                // 486), inside the sheet.
                canvas.drawText(rows[r][c], 34 + 150 * c, 86 + 56 * r, paint);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressed to JPEG at quality 90, the form the picture callback takes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
