/*
 * Plain holder with public mutable fields that pairs one frame's quad with its similarity flag;
 * nothing here sets or checks them.
 */
package com.norletia.camera.photoprocess;

/**
 * A quad found in a preview frame (null when none) and whether it is close to the previous one.
 */
public class LiveEdgeQuad {
    public CroppingQuad quad;
    public boolean isSimilarToLastQuad;

    public LiveEdgeQuad(CroppingQuad quad, boolean isSimilarToLastQuad) {
        this.quad = quad;
        this.isSimilarToLastQuad = isSimilarToLastQuad;
    }
}
