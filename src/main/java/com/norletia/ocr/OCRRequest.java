/*
 * Carries the bitmap to recognize and the OCR model, which defaults to general print.
 */
package com.norletia.ocr;

import android.graphics.Bitmap;

import com.norletia.ocr.mo.OCRModel;

public class OCRRequest {


    public OCRModel ocrModel = OCRModel.OCR_GENERAL;
    public Bitmap bitmap;


}
