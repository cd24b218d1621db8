/*
 * Turns a photo into crop input and output. getCroppingQuad shrinks the bitmap, builds a greyscale
 * NV21 frame from it, asks the detector object for a quad, and falls back to the full frame
 * otherwise. cropQuad turns the source by the given rotation, maps the four corners onto an
 * upright rectangle with a perspective matrix, and draws into a new ARGB bitmap, adding a contrast
 * filter in WHITEBOARD mode.
 */
package com.norletia.camera.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.norletia.camera.photoprocess.CroppingQuad;
import com.norletia.camera.photoprocess.LiveEdgeQuad;
import com.norletia.camera.photoprocess.PhotoProcessMode;

import java.util.Arrays;

public class PhotoUtil {
    /**
     * Longer side of the copy the edge detector looks at.
     */
    private static final int DETECT_SIZE = 640;

    /**
     * The document quad in the bitmap, from the edge detector; the whole bitmap when there is no
     * detector or it finds nothing. Never null.
     */
    public static CroppingQuad getCroppingQuad(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        com.microsoft.ai.a detector = com.microsoft.ai.b.a();
        if (detector != null) {
            // Example: 4000x3000 gives a scale of 0.16 and a 640x480 copy. A 500x300 bitmap keeps
            // a scale of 1, because the copy is never enlarged.
            float scale = Math.min(1f, (float) DETECT_SIZE / Math.max(width, height));
            // max(1, …) stops an extreme aspect ratio from rounding a side down to 0.
            int w = Math.max(1, Math.round(width * scale));
            int h = Math.max(1, Math.round(height * scale));
            Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
            int[] pixels = new int[w * h];
            // ARGB ints, read with a row stride of w.
            small.getPixels(pixels, 0, w, 0, 0, w, h);
            // An NV21 frame as the preview gives it: luma plane, then neutral chroma.
            byte[] frame = new byte[w * h * 3 / 2];
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                // Luma as a weighted sum of red, green and blue. The weights add up to 256, so >>8
                // divides by 256: white gives 255, and pure green gives 150*255>>8 = 149.
                frame[i] = (byte) ((((c >> 16) & 0xff) * 77 + ((c >> 8) & 0xff) * 150 + (c & 0xff) * 29) >> 8);
            }
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
            LiveEdgeQuad found = detector.a(frame, w, h);
            if (found != null && found.quad != null) {
                // The found quad belongs to the w x h copy. transform is passed the copy size
                // first, then the full size, with rotation 0, before the quad is returned.
                found.quad.transform(w, h, width, height, 0);
                return found.quad;
            }
        }
        return new CroppingQuad(width, height);
    }

    /**
     * Rectifies a quad of the source turned clockwise by rotation: corners (top-left,
     * bottom-left, bottom-right, top-right, in the turned image) go to the corners of a rectangle
     * as wide and tall as the quad's longer opposite sides. WHITEBOARD also raises the contrast.
     * Returns null for a degenerate quad.
     */
    public static Bitmap cropQuad(Bitmap source, float[] quad, int rotation, PhotoProcessMode mode) {
        // Width is the longer of the top edge (corner 0 to 3) and the bottom edge (1 to 2); height
        // is the longer of the left edge (0 to 1) and the right edge (3 to 2). Example: corners
        // (0,0), (0,100), (210,110), (200,0) give width 210 and height 110, truncated toward zero.
        int width = (int) Math.max(Line2DUtils.distanceBetweenPoints(quad[0], quad[1], quad[6], quad[7]),
                Line2DUtils.distanceBetweenPoints(quad[2], quad[3], quad[4], quad[5]));
        int height = (int) Math.max(Line2DUtils.distanceBetweenPoints(quad[0], quad[1], quad[2], quad[3]),
                Line2DUtils.distanceBetweenPoints(quad[6], quad[7], quad[4], quad[5]));
        // A quad whose edges truncate to less than 1 pixel has no output size.
        if (width < 1 || height < 1) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        matrix.mapRect(bounds);
        // Rotating about the origin sends the image into negative coordinates, and shifting by the
        // rotated bounds brings it back to start at (0,0). Example: 90° on 400x300 gives bounds
        // (-300,0)-(0,400) and a shift of +300 in x, so (x,y) lands at (300 - y, x), as in
        // CommonUtils.transformPoint.
        matrix.postTranslate(-bounds.left, -bounds.top);
        Matrix perspective = new Matrix();
        // Corners 0 to 3 go to (0,0), (0,height), (width,height) and (width,0). A false return
        // means no matrix fits, as with three collinear corners.
        if (!perspective.setPolyToPoly(quad, 0, new float[]{0, 0, 0, height, width, height, width, 0}, 0, 4)) {
            return null;
        }
        // postConcat applies the turn first and the perspective second, so the quad is read in
        // turned-image coordinates.
        matrix.postConcat(perspective);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (mode == PhotoProcessMode.WHITEBOARD) {
            // Contrast x1.4 about mid grey, slightly brightened: paper whiter, ink darker.
            float contrast = 1.4f;
            // offset = -51.2 + 20 = -31.2. A channel of 128 becomes 148, 200 becomes 248.8 and 50
            // becomes 38.8, with the results clamped to 0..255; alpha is left alone.
            float offset = (1 - contrast) * 128 + 20;
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    contrast, 0, 0, 0, offset,
                    0, contrast, 0, 0, offset,
                    0, 0, contrast, 0, offset,
                    0, 0, 0, 1, 0})));
        }
        // Source pixels outside the quad land outside the result and are clipped;
        // FILTER_BITMAP_FLAG smooths the resampling.
        new Canvas(result).drawBitmap(source, matrix, paint);
        return result;
    }
}
