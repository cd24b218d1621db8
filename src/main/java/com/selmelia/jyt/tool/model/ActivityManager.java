/*
 * Keeps a static list of activities that add and remove themselves. Both calls lock the class, so
 * several threads may call them at once.
 */
package com.selmelia.jyt.tool.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's open activities, in the order they were created.
 */
public class ActivityManager {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
