/*
 * Carries one captured photo into processing as plain public fields: its capture mode, its
 * rotation and its starting quad.
 */
package com.norletia.camera.photoprocess;

/**
 * Input of PhotoProcessTask: the JPEG, its clockwise rotation to upright, and the quad in the
 * upright picture.
 */
public class ProcessParam {
    public PhotoProcessMode photoProcessMode;
    public byte[] data;
    public CroppingQuad baseQuad;
    public int rotation;
    public boolean isAutoCrop;
}
