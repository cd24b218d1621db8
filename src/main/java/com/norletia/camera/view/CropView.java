/*
 * Shows a bitmap for quad cropping and returns the rectified result. setScreenLandscapeWidth
 * should come before setCropData. setCropData stores the full-size bitmap and the starting quad,
 * hands a possibly downscaled copy to CropDrawView and resets it, after which the user drags and
 * turns the quad there. CropDrawView calls back through CropViewCallback to place, fill and show
 * the magnifier. cropDone captures the turned corner points, the rotation and the mode, crops the
 * full bitmap on a new thread, and posts success or failure to the main thread.
 */
package com.norletia.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norletia.camera.R;
import com.norletia.camera.listener.OnCropViewListener;
import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;
import com.norletia.camera.photoprocess.ProcessResult;
import com.norletia.camera.utils.PhotoUtil;

/**
 * Crop page view: the image with a draggable quad (CropDrawView) and a 2x magnifier shown while a
 * handle is dragged. cropDone rectifies the quad off the main thread.
 */
public class CropView extends FrameLayout implements CropDrawView.CropViewCallback {
    /**
     * Draws the image and the quad and holds the user's edits; cropDone reads the corners and the
     * rotation from it.
     */
    private final CropDrawView cropDrawView;
    private final ImageView magnifier;
    /**
     * Controls both showing the magnifier and handing it bitmaps; false until
     * setCropMagnifierEnabled(true).
     */
    private boolean magnifierEnabled;
    /**
     * Stays 0 until set, and while it is 0 setCropData does no downscaling.
     */
    private int screenLandscapeWidth;
    /**
     * The full-resolution bitmap; cropDone crops this one, not the smaller copy on screen.
     */
    private Bitmap bitmap;
    /**
     * The quad that reset returns to, in full-bitmap pixels.
     */
    private CroppingQuad croppingQuad;
    private PhotoProcessMode photoProcessMode = PhotoProcessMode.WHITEBOARD;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropDrawView = new CropDrawView(context);
        // Set before layout: CropDrawView calls back without a null check.
        cropDrawView.setCallback(this);
        // Added first, so the inflated layout, magnifier included, is drawn on top of it.
        addView(cropDrawView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.view_crop_layout, this, true);
        magnifier = (ImageView) findViewById(R.id.crop_magnifier);
        // The MATRIX scale type is required for the matrices from setMatrixToMagnifier to take
        // effect.
        magnifier.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void setCropMagnifierEnabled(boolean enabled) {
        this.magnifierEnabled = enabled;
        // Disabling hides the magnifier at once; enabling leaves it hidden until
        // showCropMagnifier(true).
        if (!enabled) {
            magnifier.setVisibility(View.GONE);
        }
    }

    /**
     * The longer screen side: it sizes the handles' touch radius and bounds the shown bitmap.
     */
    public void setScreenLandscapeWidth(int width) {
        this.screenLandscapeWidth = width;
        cropDrawView.setHandleSize(width);
    }

    /**
     * quad is in bitmap pixels; null means the whole bitmap.
     */
    public void setCropData(Bitmap bitmap, CroppingQuad quad) {
        this.bitmap = bitmap;
        // bitmap must not be null, because its size is read here.
        this.croppingQuad = quad == null ? new CroppingQuad(bitmap.getWidth(), bitmap.getHeight()) : quad;
        Bitmap shown = bitmap;
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 4000x3000 bitmap with a width of 2000 gives a scale of 0.5 and a 2000x1500
        // copy. A bitmap whose long side fits within the width is shown as it is.
        if (screenLandscapeWidth > 0 && longSide > screenLandscapeWidth) {
            float scale = (float) screenLandscapeWidth / longSide;
            shown = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        cropDrawView.setBitmap(shown);
        // reset passes the quad together with the full bitmap's size, even though the copy on
        // screen may be smaller.
        reset();
    }

    /**
     * Absolute clockwise angle: 0, 90, 180 or 270.
     */
    public void setBitmapRotate(int degrees) {
        // Goes straight to CropDrawView; cropDone later reads the angle back through
        // getRotationDegrees.
        cropDrawView.setRotation(degrees);
    }

    /**
     * Back to the first quad, unrotated and unzoomed.
     */
    public void reset() {
        // Does nothing before the first setCropData.
        if (bitmap != null) {
            cropDrawView.setRotation(0);
            cropDrawView.setCropArea(croppingQuad.toFloatArray(), bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void setPhotoProcessMode(PhotoProcessMode photoProcessMode) {
        this.photoProcessMode = photoProcessMode;
        // CropDrawView receives the mode, and cropDone also uses the stored copy.
        cropDrawView.setProcessMode(photoProcessMode);
    }

    /**
     * Rectifies the current quad of the turned image; the listener hears on the main thread.
     */
    public void cropDone(final OnCropViewListener listener) {
        // With no bitmap the listener fails at once, on the calling thread.
        if (bitmap == null) {
            listener.onCropFail();
            return;
        }
        // All inputs are read here on the calling thread, so later edits in the view cannot change
        // a crop that is already running.
        final Bitmap source = bitmap;
        final float[] points = cropDrawView.getRotatedCropPoints();
        final int rotation = cropDrawView.getRotationDegrees();
        final PhotoProcessMode mode = photoProcessMode;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call starts a new thread, so two quick calls run two crops and deliver two results.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                try {
                    cropped = PhotoUtil.cropQuad(source, points, rotation, mode);
                } catch (RuntimeException | OutOfMemoryError e) {
                    cropped = null;
                }
                final ProcessResult result = new ProcessResult();
                result.cropBitmap = cropped;
                // The quad is stored in the turned image's coordinates, as getRotatedCropPoints
                // gave it; orgPath stays null.
                result.croppingQuad = new CroppingQuad(points);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null crop, whether from a degenerate quad or from a caught error,
                        // becomes onCropFail.
                        if (result.cropBitmap == null) {
                            listener.onCropFail();
                        } else {
                            listener.onCropResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void addCropHandlerView(float x, float y, int index) {
        // No separate accessibility views: TalkBack users drag through CropDrawView itself.
    }

    @Override
    public boolean isPanZoomDisabled() {
        // Always false, so this view never turns off pan and zoom.
        return false;
    }

    /**
     * Keeps the magnifier in a top corner away from the finger, or at the bottom when the finger
     * is near the top.
     */
    @Override
    public void moveCropMagnifierForCornerPoint(float x, float y) {
        float diameter = getResources().getDimension(R.dimen.lenssdk_crop_magnifier_diameter);
        float offset = getResources().getDimension(R.dimen.lenssdk_crop_magnifier_offset_from_closest_edge_initial);
        float boundary = getResources().getDimension(R.dimen.lenssdk_crop_magnifier_boundary);
        // Example: with a width of 1080, a finger at x 200 (the left half) puts the magnifier near
        // the right edge, in by the diameter plus the offset. A finger on the right half sends it
        // to the left, at the offset.
        magnifier.setTranslationX(x < getWidth() / 2f ? getWidth() - diameter - offset : offset);
        // A finger inside the top band (offset plus diameter plus boundary) moves the magnifier to
        // the bottom; otherwise it sits at the offset below the top.
        magnifier.setTranslationY(y < offset + diameter + boundary ? getHeight() - diameter - offset : offset);
    }

    @Override
    public void setBitmapToMagnifier(Bitmap bitmap) {
        // While the magnifier is off, the bitmap is dropped.
        if (magnifierEnabled) {
            magnifier.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setMatrixToMagnifier(Matrix matrix) {
        // Applied even when the magnifier is off; it only matters once a bitmap is shown.
        magnifier.setImageMatrix(matrix);
    }

    @Override
    public void setonCropHandleMovedListener(CropDrawView.CropHandleMovedListener listener) {
    }

    @Override
    public void showCropMagnifier(boolean show) {
        // show alone is not enough; the magnifier must also be enabled.
        magnifier.setVisibility(show && magnifierEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void zoomingEndWithValue(int value) {
    }

    @Override
    public void zoomingStart() {
    }
}
