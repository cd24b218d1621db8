/*
 * Holds camera facing, orientation, zoom and focus settings and turns them into rotation angles
 * for the preview display and for saved pictures. The camera controller is reached through the
 * source. copy and clone share one path.
 */
package com.norletia.camera.preview;

import android.hardware.Camera;

import com.norletia.camera.camera.CameraController;

public class CameraConfig implements Cloneable {
    public CameraSource source;
    public String focusMode;

    public boolean frontFacing;
    public boolean temporaryAutoFocus;
    public int zoomLevel;
    public int sensorOrientation;
    public int deviceOrientation;
    public int displayRotation;

    private Camera.ShutterCallback shutterCallback;

    public CameraConfig(CameraSource source) {
        this.source = source;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the same source and shutter callback
     * objects.
     */
    public CameraConfig copy() {
        try {
            return (CameraConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException();
        }
    }

    public void setShutterCallback(Camera.ShutterCallback shutterCallback) {
        this.shutterCallback = shutterCallback;
    }

    /**
     * Front-facing example: sensor 270 and display 90 give an angle of 0 and an orientation of 0.
     * Back-facing example: sensor 90 and display 0 give 90. The + 360 keeps the back-facing result
     * non-negative.
     */
    public int getPreviewRotation() {
        int orientation;
        if (frontFacing) {
            int angle = (sensorOrientation + displayRotation) % 360;
            orientation = (360 - angle) % 360;
        } else {
            orientation = (sensorOrientation - displayRotation + 360) % 360;
        }
        return orientation;
    }

    public int getPictureRotation() {
        // Round device orientation to a multiple of 90
        int snappedDeviceOrientation = ((deviceOrientation + 45) % 360) / 90 * 90;

        // Swap the landscape orientations 90 and 270
        if (snappedDeviceOrientation==270 || snappedDeviceOrientation==90){
            snappedDeviceOrientation+=180;
            snappedDeviceOrientation %=360;
        }
        int rotation;
        // Example: deviceOrientation 300 snaps to (345 % 360) / 90 * 90 = 270, then becomes 90
        // after the swap. A back sensor of 90 then yields a rotation of 0.
        if (frontFacing) {
            rotation = (snappedDeviceOrientation + sensorOrientation) % 360;
        } else {
            rotation = (sensorOrientation - snappedDeviceOrientation + 360) % 360;
        }
        return rotation;
    }

    @Override
    public Object clone() {
        return copy();
    }


    public CameraController getCameraSurface() {
        return source.getCameraSurface();
    }

    public Camera.ShutterCallback getShutterCallback() {
        return shutterCallback;
    }
}
