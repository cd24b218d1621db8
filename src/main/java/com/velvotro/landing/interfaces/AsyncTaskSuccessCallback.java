/*
 * Main-thread callback receiving the Results of a successful request.
 */
package com.velvotro.landing.interfaces;

import com.velvotro.landing.entity.Results;

/**
 * 请求成功回调（主线程）
 */
public interface AsyncTaskSuccessCallback {

    void successCallback(Results result);
}
