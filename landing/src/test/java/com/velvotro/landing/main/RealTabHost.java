package com.velvotro.landing.main;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's ShadowTabHost keeps its own tab list and has no
 * clearAllTabs, so the main screen's cleared placeholder tab would stay current.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs run their own code as well. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
