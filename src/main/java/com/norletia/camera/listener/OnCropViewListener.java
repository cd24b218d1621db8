/*
 * Two outcomes of a crop: a ProcessResult on success, or a failure call that carries no detail.
 */
package com.norletia.camera.listener;

import com.norletia.camera.photoprocess.ProcessResult;

/**
 * Result of CropView.cropDone, called on the main thread.
 */
public interface OnCropViewListener {
    void onCropResult(ProcessResult processResult);

    void onCropFail();
}
