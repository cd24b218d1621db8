// Stand-in for SmartRefreshLayout 1.x (not served on Maven Central), written from its callers.
package com.scwang.smartrefresh.layout.constant;

/**
 * Fewer than the library's: no released, canceled or two-level states.
 */
public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish,
    PullUpToLoad, ReleaseToLoad, Loading, LoadFinish
}
