/*
 * Adds clearTabInfo to the support library's FragmentTabHost so tabs can be rebuilt. Call
 * clearAllTabs to remove the tab views and clearTabInfo to drop the tab records the parent keeps,
 * then add the tabs again.
 */
package com.velvotro.landing.utils.originalcopy;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;
import java.util.List;

/**
 * support-v4的FragmentTabHost，增加clearTabInfo：clearAllTabs只清掉TabWidget上的Tab，
 * 已添加的Tab信息还在，重建Tab前要一并清空。Fragment的tag即Tab的tag
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 清空Tab信息。上一个显示的Tab保留，切到新Tab时它的Fragment会被detach
     */
    public void clearTabInfo() {
        try {
            // Names the declaring support class, not getClass(), because getDeclaredField looks
            // only at the class it is called on.
            Field tabs = android.support.v4.app.FragmentTabHost.class.getDeclaredField("mTabs");
            tabs.setAccessible(true);
            ((List<?>) tabs.get(this)).clear();
        } catch (ReflectiveOperationException e) {
            // If the field cannot be found or read, the error is rethrown unchecked instead of
            // leaving the old tab records in place.
            throw new IllegalStateException(e);
        }
    }
}
