// Stand-in for SmartRefreshLayout 1.x (not served on Maven Central), written from its callers.
package com.scwang.smartrefresh.layout.api;

/** The view shown below the content on a pull-up. */
public interface RefreshFooter extends RefreshComponent {
    /** Told when the layout's no-more-data flag changes; returns whether the footer shows it. */
    boolean setNoMoreData(boolean noMoreData);
}
