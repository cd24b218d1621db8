/*
 * Command callback an Activity uses to call into a Fragment.
 */
package com.velvotro.landing.activity.fragment.call;

/**
 * Activity调用Fragment的接口
 */
public interface CallByActivityListener {
    boolean callByActivity(int command, Object... obj);
}
