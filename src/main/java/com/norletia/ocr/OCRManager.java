/*
 * Exposes one lazily built OCR service behind a static facade. init stores the application
 * context, and the first getInstance builds an OCRServiceImpl from it; every later call forwards
 * to that service.
 */
package com.norletia.ocr;

import android.content.Context;

import com.norletia.ocr.exception.ClientException;
import com.norletia.ocr.mo.OCRResultModel;
import com.norletia.ocr.server.CallBack;
import com.norletia.ocr.server.OCRServiceImpl;

public class OCRManager {

    private OCRService service;

    private static Context appContext;


    private OCRManager() {
        service = new OCRServiceImpl(appContext);
    }

    /**
     * Class initialization of this holder creates the instance, so init must run before the first
     * getInstance. A later init does not reach the existing service.
     */
    static class SingletonHolder {
        static final OCRManager INSTANCE = new OCRManager();
    }

    public static OCRManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void asyncRequest(OCRRequest request, CallBack<OCRResultModel> back) {
        service.requestAsync(request, back);
    }

    public OCRResultModel request(OCRRequest ocrRequest) throws ClientException {
        return service.requestSync(ocrRequest);
    }

    public void setCredentialProvider(NorleTiaCredentialProvider credentialProvider) {
        service.setCredentialProvider(credentialProvider);
    }
}
