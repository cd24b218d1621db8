// Stand-in for SmartRefreshLayout 1.x (not served on Maven Central), written from its callers.
package com.scwang.smartrefresh.layout.constant;

/** Translate: the header or footer keeps its height and moves with the content; Scale: it fills the dragged gap. */
public enum SpinnerStyle {
    /**
     * The library also has FixedBehind, FixedFront and MatchLayout.
     */
    Translate, Scale
}
