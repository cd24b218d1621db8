/*
 * Drives a document-outline overlay. The preview code reports whether a quad was found and whether
 * it resembles the last one, redraws the path when told to, and clears it with clean.
 */
package com.norletia.camera.plugin;

import android.view.View;

/**
 * Draws the live document outline over the preview.
 */
public interface IFrameOverlay {
    View getView();

    /**
     * Returns true when the path should be redrawn.
     */
    boolean updateAnimationState(boolean quadFound, boolean similarToLastQuad);

    /**
     * corners: 4 points (8 floats) in view coordinates, or null when nothing was found.
     */
    void updatePath(float[] corners);

    void clean();
}
