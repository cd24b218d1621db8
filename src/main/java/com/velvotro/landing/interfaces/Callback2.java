/*
 * Untyped callback; receivers must know the count and types of params.
 */
package com.velvotro.landing.interfaces;

/**
 * 通用回调
 */
public interface Callback2 {

    void callback(Object... params);
}
