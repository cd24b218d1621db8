/*
 * Wraps click handling so that subclasses implement onNoDoubleClick and get at most one call per
 * 800 ms window.
 */
package com.selmelia.jyt.tool.interfaces;

import android.view.View;

/**
 * Drops a click that comes within 800 ms of the one before.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 800;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The test is strictly greater: after a click at 1000 ms, one at 1800 ms is dropped and
        // one at 1801 ms passes.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
