/*
 * Plain enum of the three focus modes, with no behaviour of its own.
 */
package com.norletia.camera.cons;

/**
 * Focus mode chosen when the camera opens: continuous-picture, auto, or none (fixed focus).
 */
public enum FocusType {
    CONTINUOUS, AUTO, STATIC
}
