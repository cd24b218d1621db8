/*
 * PhotoProcessTask calls exactly one of these from onPostExecute, the fail method whenever its
 * result is null.
 */
package com.norletia.camera.listener;

import com.norletia.camera.photoprocess.ProcessResult;

/**
 * Result of a PhotoProcessTask, called on the main thread.
 */
public interface PhotoProcessTaskCallBack {
    void onProcessSuccess(ProcessResult processResult);

    void onProcessFail();
}
