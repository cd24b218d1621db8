// Stand-in for SmartRefreshLayout 1.x (not served on Maven Central), written from its callers.
package com.scwang.smartrefresh.layout.api;

/** The layout as its listeners, header and footer see it (they call nothing on it). */
public interface RefreshLayout {
}
