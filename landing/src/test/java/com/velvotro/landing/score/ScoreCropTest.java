/*
 * Drives the camera library's CropView directly inside a bare Activity, with native graphics so
 * bitmaps hold real pixels. One test paints a white quadrilateral on a dark photo, gives its
 * corners to the view and checks the size and colour of the rectified output, then rotates and
 * crops again. The other maps a corner to screen coordinates, drags it with synthetic touches and
 * reads the points back by reflection. The crop helper turns the asynchronous cropDone callback
 * into a return value by idling the main looper until the listener fires.
 */
package com.velvotro.landing.score;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.norletia.camera.listener.OnCropViewListener;
import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.ProcessResult;
import com.norletia.camera.view.CropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The crop page's perspective crop: a sheet seen at a slant comes out as an upright rectangle; rotate turns it; a corner is dragged, reset. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreCropTest {

    @Test
    public void slantedSheetIsRectifiedAndRotated() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CropView view = new CropView(activity, null);
        activity.setContentView(view);
        // Runs the main-looper work queued by setContentView before the view is given any data.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        // Corners are x,y pairs running top-left, bottom-left, bottom-right, top-right: a
        // trapezoid 400 wide at the top, 500 at the bottom and 300 high.
        float[] corners = {100, 50, 50, 350, 550, 350, 500, 50};
        Path sheet = new Path();
        sheet.moveTo(corners[0], corners[1]);
        for (int i = 2; i < 8; i += 2) {
            sheet.lineTo(corners[i], corners[i + 1]);
        }
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(photo).drawPath(sheet, white);
        view.setScreenLandscapeWidth(1920);
        view.setCropData(photo, new CroppingQuad(corners));

        Bitmap upright = crop(view);
        // Width 500 is the longer horizontal edge (550 - 50); height 304 is a slanted side,
        // sqrt(50² + 300²) ≈ 304.1, so the output follows the edge lengths rather than the
        // vertical span.
        assertEquals(500, upright.getWidth());
        assertEquals(304, upright.getHeight());
        // Points six pixels in from each corner and the centre all have red above 200, so they
        // came from the white sheet and not the dark-grey desk: the slant was fully straightened.
        for (int[] p : new int[][]{{6, 6}, {493, 6}, {6, 297}, {493, 297}, {250, 150}}) {
            assertTrue(Color.red(upright.getPixel(p[0], p[1])) > 200);
        }

        // A quarter turn swaps the output to 304 by 500.
        view.setBitmapRotate(90);
        Bitmap turned = crop(view);
        assertEquals(304, turned.getWidth());
        assertEquals(500, turned.getHeight());
    }

    @Test
    public void cornerDraggedByTouchMovesTheQuadAndResetBringsItBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CropView view = new CropView(activity, null);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        view.setScreenLandscapeWidth(1920);
        float[] corners = {100, 50, 50, 350, 550, 350, 500, 50};
        view.setCropData(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888), new CroppingQuad(corners));
        View drawView = view.getChildAt(0);
        // Crop points live in bitmap coordinates, so the drag's start and end are mapped through
        // the view's display matrix before they are dispatched as touches.
        Matrix toScreen = ReflectionHelpers.callInstanceMethod(drawView, "getDisplayMatrix");
        // Starts on the first corner (100,50) and ends at (150,100), so only that corner should
        // move, by 50 on each axis.
        float[] drag = {100, 50, 150, 100};
        toScreen.mapPoints(drag);
        touch(drawView, MotionEvent.ACTION_DOWN, drag[0], drag[1]);
        touch(drawView, MotionEvent.ACTION_MOVE, drag[2], drag[3]);
        touch(drawView, MotionEvent.ACTION_UP, drag[2], drag[3]);
        // The 0.5 tolerance absorbs rounding from mapping to screen coordinates and back.
        assertArrayEquals(new float[] {150, 100, 50, 350, 550, 350, 500, 50}, (float[]) ReflectionHelpers.callInstanceMethod(drawView, "getRotatedCropPoints"), 0.5f);

        // reset restores the quad given to setCropData, so the tighter tolerance applies.
        view.reset();
        assertArrayEquals(corners, (float[]) ReflectionHelpers.callInstanceMethod(drawView, "getRotatedCropPoints"), 0.01f);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and meta state is empty; only the action and
        // position matter to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static Bitmap crop(CropView view) throws Exception {
        // A one-element array lets the anonymous listener hand its result back to this method.
        final Bitmap[] out = new Bitmap[1];
        view.cropDone(new OnCropViewListener() {
            @Override
            public void onCropResult(ProcessResult result) {
                out[0] = result.cropBitmap;
            }

            @Override
            public void onCropFail() {
                throw new AssertionError("crop failed");
            }
        });
        // Polls up to 100 times with 50 ms sleeps, about five seconds, idling the main looper each
        // round so a callback posted there can run; on timeout null comes back and the caller's
        // assertions fail.
        for (int i = 0; i < 100 && out[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }
}
