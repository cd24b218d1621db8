/*
 * A Glide bitmap transformation that can first center-crop the image, then draws it through a
 * shader into a pooled bitmap with rounded corners, squaring again any corner not chosen. Its
 * identity string, built from all settings, drives the disk cache key, equals and hashCode. Two
 * transforms with the same settings therefore share cache entries.
 */
package com.selmelia.jyt.tool.utils.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Rounds the chosen corners of an image by radius dp; with centerCrop the image is first cropped
 * to the target size.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = GlideRoundTransform.class.getName();

    private final boolean centerCrop;
    private final float radius;
    private final boolean topLeft, topRight, bottomRight, bottomLeft;

    public GlideRoundTransform(boolean centerCrop, float radiusDp, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        this.centerCrop = centerCrop;
        // Converted to pixels once with the system display density, e.g. 8 dp at density 3 gives
        // 24 px; the key uses this pixel value.
        this.radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = centerCrop ? TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight) : toTransform;
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader bitmap and the canvas have the same size, so the source maps one-to-one and
        // CLAMP only matters at the edges.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Corners left square are painted over the rounding.
        if (!topLeft) {
            // Uses the same paint, so the square patch redraws the image there and covers the
            // rounded edge of that corner.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!topRight) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if (!bottomRight) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        if (!bottomLeft) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        return result;
    }

    private String key() {
        // Plain concatenation of every field, so any changed setting yields a different key.
        return ID + centerCrop + radius + topLeft + topRight + bottomRight + bottomLeft;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // CHARSET comes from Glide's Key interface.
        messageDigest.update(key().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && key().equals(((GlideRoundTransform) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
