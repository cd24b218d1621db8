/*
 * Plane geometry on float coordinates. It finds where two infinite lines meet, tests whether two
 * segments cross using a cross-product side test, and measures the distance between points.
 */
package com.norletia.camera.utils;

public class Line2DUtils {

    /**
     * Where the line through (x1,y1),(x2,y2) meets the line through (x3,y3),(x4,y4). Parallel
     * lines never meet, so (x1,y1) is returned for them.
     */
    public static float[] lineIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // d is the 2x2 determinant of the two direction vectors, and it is 0 for parallel or
        // coincident lines. Example: lines (0,0)-(2,2) and (0,2)-(2,0) give d = -8.
        float d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        // The tolerance is absolute, so lines drawn through very close points can count as
        // parallel.
        if (Math.abs(d) < 1e-6f) {
            return new float[]{x1, y1};
        }
        float a = x1 * y2 - y1 * x2;
        float b = x3 * y4 - y3 * x4;
        // Continuing the example: a = 0 and b = -4, so x = -8 / -8 = 1 and y = 1, giving the point
        // (1,1).
        return new float[]{(a * (x3 - x4) - (x1 - x2) * b) / d, (a * (y3 - y4) - (y1 - y2) * b) / d};
    }

    /**
     * True when the segment (x1,y1)-(x2,y2) crosses the segment (x3,y3)-(x4,y4).
     */
    public static boolean intersectLineSegments(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float d1 = cross(x3, y3, x4, y4, x1, y1);
        float d2 = cross(x3, y3, x4, y4, x2, y2);
        float d3 = cross(x1, y1, x2, y2, x3, y3);
        float d4 = cross(x1, y1, x2, y2, x4, y4);
        // Each segment's ends must lie strictly on opposite sides of the other segment's line. Any
        // zero side value, from a shared endpoint, a touch or a collinear overlap, gives false.
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    private static float cross(float ax, float ay, float bx, float by, float px, float py) {
        // Twice the signed area of the triangle a, b, p: positive on one side of a→b, negative on
        // the other, and zero on the line.
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    public static double distanceBetweenPoints(float x1, float y1, float x2, float y2) {
        // hypot avoids overflow when squaring the differences.
        return Math.hypot(x2 - x1, y2 - y1);
    }
}
