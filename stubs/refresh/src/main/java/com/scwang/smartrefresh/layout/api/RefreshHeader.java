// Stand-in for SmartRefreshLayout 1.x (not served on Maven Central), written from its callers.
package com.scwang.smartrefresh.layout.api;

/** The view shown above the content on a pull-down. */
public interface RefreshHeader extends RefreshComponent {
}
