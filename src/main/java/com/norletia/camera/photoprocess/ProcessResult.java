/*
 * Holds what processing or cropping hands back; CropView fills only cropBitmap and croppingQuad,
 * and leaves orgPath null.
 */
package com.norletia.camera.photoprocess;

import android.graphics.Bitmap;

/**
 * orgPath: the saved upright original; cropBitmap: the rectified crop (may be null);
 * croppingQuad: the crop corners in the original.
 */
public class ProcessResult {
    public String orgPath;
    public Bitmap cropBitmap;
    public CroppingQuad croppingQuad;
}
