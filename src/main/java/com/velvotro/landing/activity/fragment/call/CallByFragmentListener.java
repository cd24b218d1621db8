/*
 * Command callback a Fragment uses to call into its Activity.
 */
package com.velvotro.landing.activity.fragment.call;

/**
 * Fragment调用Activity的接口
 */
public interface CallByFragmentListener {
    void callByFragment(int command, Object... obj);
}
