/*
 * Enum of camera preview states only; nothing here enforces the transitions described below.
 */
package com.norletia.camera.cons;

/**
 * States of Camera1Preview: NOT_READY → IDLE (opened) → READY (previewing) ↔ ADJUSTING_FOCUS,
 * TAKEN_PHOTO during capture, ERROR when opening failed.
 */
public enum CameraState {
    NOT_READY, IDLE, READY, ADJUSTING_FOCUS, TAKEN_PHOTO, ERROR
}
