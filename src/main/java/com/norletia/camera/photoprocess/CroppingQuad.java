/*
 * Holds a crop quadrilateral as eight floats and keeps them private: the array constructor and
 * toFloatArray both copy, so callers never share the storage. Corner-by-corner distance compares
 * two quads. transform maps the corners through a rotation and scale in CommonUtils, and
 * rotateIndex re-orders the corners after a rotation. Parcelling writes and reads just the float
 * array.
 */
package com.norletia.camera.photoprocess;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.camera.utils.CommonUtils;
import com.norletia.camera.utils.Line2DUtils;

import java.util.Arrays;

/**
 * Four corners in the order top-left, bottom-left, bottom-right, top-right (x, y pairs).
 */
public class CroppingQuad implements Parcelable, Cloneable {
    /**
     * Must hold exactly eight floats, because isTwoQuadSimilar and rotateIndex index 0 to 7
     * without checking. The constructor doesn't check the length.
     */
    private float[] points;

    public CroppingQuad(float[] points) {
        this.points = points.clone();
    }

    /**
     * The whole width x height frame.
     */
    public CroppingQuad(int width, int height) {
        // For example, 100 x 50 gives (0,0), (0,50), (100,50), (100,0): top-left, bottom-left,
        // bottom-right, top-right.
        this(new float[]{0, 0, 0, height, width, height, width, 0});
    }

    protected CroppingQuad(Parcel in) {
        this(in.createFloatArray());
    }

    public static final Creator<CroppingQuad> CREATOR = new Creator<CroppingQuad>() {
        @Override
        public CroppingQuad createFromParcel(Parcel in) {
            return new CroppingQuad(in);
        }

        @Override
        public CroppingQuad[] newArray(int size) {
            return new CroppingQuad[size];
        }
    };

    /**
     * True when every corner of one quad lies within tolerance of the same corner of the other.
     */
    public static boolean isTwoQuadSimilar(CroppingQuad first, CroppingQuad second, float tolerance) {
        // Steps over x, y pairs and compares corner i only with corner i, so the same shape in a
        // shifted order is not similar. A distance equal to tolerance still passes.
        for (int i = 0; i < 8; i += 2) {
            if (Line2DUtils.distanceBetweenPoints(first.points[i], first.points[i + 1], second.points[i], second.points[i + 1]) > tolerance) {
                return false;
            }
        }
        return true;
    }

    @Override
    public CroppingQuad clone() {
        // Goes through the copying constructor, so the clone never shares the array.
        return new CroppingQuad(points);
    }

    /**
     * Rotates the corners clockwise by rotation inside a srcWidth x srcHeight frame, then scales
     * them into dstWidth x dstHeight, the size of the rotated frame.
     */
    public void transform(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int rotation) {
        points = CommonUtils.transformWithRotationAndScaling(srcWidth, srcHeight, dstWidth, dstHeight, rotation, points);
    }

    /**
     * After a clockwise rotation the old top-left corner sits at the top-right, so each quarter
     * turn shifts the order by one to make index 0 the top-left again.
     */
    public void rotateIndex(int rotation) {
        // Normalises the rotation to 0 to 359, so -90 gives 270 and shift 3. Non-multiples of 90
        // round down, so 100 gives shift 1. With shift 1 the new order is the old bottom-left,
        // bottom-right, top-right, top-left.
        int shift = ((rotation % 360 + 360) % 360) / 90;
        float[] rotated = new float[8];
        for (int i = 0; i < 4; i++) {
            int from = (i + shift) % 4;
            rotated[i * 2] = points[from * 2];
            rotated[i * 2 + 1] = points[from * 2 + 1];
        }
        points = rotated;
    }

    public float[] toFloatArray() {
        return points.clone();
    }

    /**
     * True when the quad is the whole width x height frame (within a pixel).
     */
    public boolean isRectangle(int width, int height) {
        // Corner order counts: the same frame with its corners listed in a different order doesn't
        // pass.
        return isTwoQuadSimilar(this, new CroppingQuad(width, height), 1f);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the array is written; CREATOR reads it back through the parcel constructor.
        dest.writeFloatArray(points);
    }

    @Override
    public String toString() {
        return "CroppingQuad" + Arrays.toString(points);
    }
}
