/*
 * Main-thread callback receiving the Results of a failed request.
 */
package com.velvotro.landing.interfaces;

import com.velvotro.landing.entity.Results;

/**
 * 请求失败回调（主线程）
 */
public interface AsyncTaskFailCallback {

    void failCallback(Results result);
}
