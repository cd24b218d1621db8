/*
 * Holds the common status fields that Gson fills from each OCR JSON reply. They are exposed
 * through IApiBaseResponse, which the converter and the service read to tell success from failure.
 */
package com.norletia.ocr.mo;

import com.norletia.common.api.IApiBaseResponse;

public class BaseResponse implements IApiBaseResponse {

    public long timestamp;
    public String errorMsg;
    public String errorCode;

    public boolean success;

    public BaseResponse() {
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }
}
