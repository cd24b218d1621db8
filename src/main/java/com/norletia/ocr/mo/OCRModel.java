/*
 * Lists the recognition modes with integer values; the service picks an endpoint by constant.
 */
package com.norletia.ocr.mo;

public enum  OCRModel {

    OCR_GENERAL(1),
    OCR_HAND_WRITING(2),
    XLS(3);

    int value;

    OCRModel(int value) {
        this.value = value;
    }


    public int getValue() {
        return value;
    }
}
