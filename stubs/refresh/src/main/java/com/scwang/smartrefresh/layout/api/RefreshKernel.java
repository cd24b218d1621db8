// Stand-in for SmartRefreshLayout 1.x (not served on Maven Central), written from its callers.
package com.scwang.smartrefresh.layout.api;

/** Handed to a header or footer in onInitialized (the apps' ones call nothing on it). */
public interface RefreshKernel {
}
