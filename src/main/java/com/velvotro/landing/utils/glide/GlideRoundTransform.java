/*
 * A Glide transformation that paints the bitmap as a rounded rectangle of the same size, after an
 * optional centre-square crop. The radius is converted from dp to pixels once, in the constructor.
 * getId includes both settings, so Glide's cache keeps results for different settings apart.
 */
package com.velvotro.landing.utils.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角图片，radiusDp为圆角半径(dp)，square为true时先取中间的正方形
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final boolean square;
    private final float radius;

    public GlideRoundTransform(Context context, boolean square, float radiusDp) {
        super(context);
        this.square = square;
        // Uses the system display density. For example, 8 dp at density 3.0 gives 24 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap src = source;
        // Without square the source keeps its full size, so the corners round a rectangle of any
        // shape.
        if (square) {
            int size = Math.min(source.getWidth(), source.getHeight());
            src = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        }
        // The pooled or new bitmap matches src in size.
        Bitmap result = pool.get(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // For square true and radius 24.0 the id is the class name followed by "true24.0".
        // Instances with equal settings share cached results.
        return getClass().getName() + square + radius;
    }
}
