/*
 * An application base that keeps the application context in a static field. At start it fills
 * AppConstants with the status bar height and the network type, so code without a Context can read
 * them.
 */
package com.selmelia.jyt.tool;

import android.app.Application;
import android.content.Context;

import com.selmelia.jyt.tool.common.AppConstants;
import com.selmelia.jyt.tool.utils.DisplayUtils;
import com.selmelia.jyt.tool.utils.NetWorkUtils;

/**
 * SDK application: keeps the application context and fills the device constants. An app using
 * the SDK extends this class.
 */
public class JytApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        AppConstants.statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        AppConstants.netType = NetWorkUtils.getNetType(this);
    }

    /**
     * Null until onCreate has run, and set only when the app's Application is this class or a
     * subclass.
     */
    public static Context getContext() {
        return sContext;
    }
}
