/*
 * The success flag, error code and error message that generic API handling can read from any type
 * of reply.
 */
package com.norletia.common.api;

/**
 * The fields every API reply carries.
 */
public interface IApiBaseResponse {
    boolean isSuccess();

    String getErrorCode();

    String getErrorMsg();
}
