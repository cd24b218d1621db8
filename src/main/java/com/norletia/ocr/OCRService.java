/*
 * Declares the OCR call contract: a blocking request, a callback request, and the token source
 * that both of them use.
 */
package com.norletia.ocr;

import com.norletia.ocr.exception.ClientException;
import com.norletia.ocr.mo.OCRResultModel;
import com.norletia.ocr.server.CallBack;

public interface OCRService {


    OCRResultModel requestSync(OCRRequest ocrRequest) throws ClientException;

    void setCredentialProvider(NorleTiaCredentialProvider credentialProvider);

    void requestAsync(OCRRequest request, CallBack<OCRResultModel> back);
}
