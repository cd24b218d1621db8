/*
 * Extends IOException, so a failed server result can travel through I/O error paths, carrying its
 * code and message, with the parsed reply in data. data is typed as Object, so readers must cast
 * it.
 */
package com.norletia.common.api.exception;

import java.io.IOException;

/**
 * A reply the server marked as failed: its error code, message and the parsed reply.
 */
public class ResultException extends IOException {
    public final String code;
    public final Object data;

    public ResultException(String code, String msg, Object data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
