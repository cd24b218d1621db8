/*
 * Static registry of live activities in creation order, with every method synchronized on the
 * class. addActivity ignores null and duplicates. The finish methods take an activity out of the
 * list before finishing it, so a later removeActivity for it finds nothing and returns quietly.
 */
package com.velvotro.landing.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已创建未销毁的Activity（按创建顺序，最后一个为栈顶），用于统一关闭
 */
public abstract class ActivityManager {

    private static final List<Activity> activityList = new ArrayList<Activity>();

    public static synchronized void addActivity(Activity activity) {
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭栈顶的Activity
     */
    public static synchronized void getTopActivityAndFinish() {
        if (!activityList.isEmpty()) {
            // Removes the last-added entry, which need not be the one in front; finish is skipped
            // if it is already finishing.
            Activity top = activityList.remove(activityList.size() - 1);
            if (!top.isFinishing()) {
                top.finish();
            }
        }
    }

    /**
     * 关闭除keep以外的所有Activity
     */
    public static synchronized void finishNotTopActivity(Activity keep) {
        // Iterates a copy because entries are removed from activityList inside the loop, which
        // would otherwise throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            // Compares by reference, so only that exact instance survives.
            if (activity != keep) {
                activityList.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public static synchronized void finishAllActivity() {
        // null matches no activity, so every entry is removed and finished.
        finishNotTopActivity(null);
    }
}
