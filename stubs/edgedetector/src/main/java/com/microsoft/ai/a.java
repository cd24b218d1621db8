// Stand-in for the obfuscated edge detector com.microsoft.ai (not served on Maven Central), written from its callers.
package com.microsoft.ai;

import android.graphics.Bitmap;

/** The detector the camera code asks b.a() for; b.a() gives none, so nothing here runs. */
public abstract class a {
    /** Which edges a(Bitmap, b) finds. */
    public enum b {
        Horizontal, Vertical
    }

    /** A focus point in a preview frame of the given size. */
    public abstract void a(float x, float y, float width, float height);

    /** Edge lines of the picture, as point coordinates. */
    public abstract float[] a(Bitmap bitmap, b direction);

    /** The document quad in a preview frame, typed as the caller's LiveEdgeQuad (so this jar needs no app class). */
    public abstract <T> T a(byte[] frame, int width, int height);
}
