/*
 * A checked exception that pairs a string error code with the message of an OCR client failure.
 */
package com.norletia.ocr.exception;

/**
 * A failed OCR call on the client side; code "-1" marks a transport failure.
 */
public class ClientException extends Exception {
    public final String code;

    public ClientException(String code, String msg) {
        super(msg);
        this.code = code;
    }
}
