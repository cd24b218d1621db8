/*
 * PhotoProcessTask passes this mode to PhotoUtil.cropQuad when auto crop is on.
 */
package com.norletia.camera.photoprocess;

/**
 * PHOTO keeps the picture as it is (no edge detection, no exposure bias); WHITEBOARD crops to the
 * document and raises its contrast.
 */
public enum PhotoProcessMode {
    PHOTO, WHITEBOARD
}
