// Stand-in for the obfuscated edge detector com.microsoft.ai (not served on Maven Central), written from its callers.
package com.microsoft.ai;

/** Hands out the detector. */
public final class b {
    /** There is no detector model, so null (the camera code then skips edge detection and focus hints). */
    public static a a() {
        return null;
    }
}
