/*
 * Async result sink; the OCR service may pass null to onFailure.
 */
package com.norletia.ocr.server;

public interface CallBack<T> {

    void onSuccess(T data);

    void onFailure(Throwable t);

}
