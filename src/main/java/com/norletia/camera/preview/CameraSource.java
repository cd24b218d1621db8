/*
 * Returns the CameraController currently in use.
 */
package com.norletia.camera.preview;

import com.norletia.camera.camera.CameraController;

public interface CameraSource {
    CameraController getCameraSurface();
}
