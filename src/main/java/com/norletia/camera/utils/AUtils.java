/*
 * Stores the application context once, so that later static calls can reach app storage.
 */
package com.norletia.camera.utils;

import android.content.Context;

import java.io.File;

/**
 * Keeps the application context for the camera library; init is called from the Application.
 */
public class AUtils {
    private static Context context;

    public static void init(Context ctx) {
        // Using the application context keeps an Activity that is passed in from being held by the
        // static field.
        context = ctx.getApplicationContext();
    }

    /**
     * Where taken photos are saved.
     */
    public static File getCacheDir() {
        // init must have run first; until then context is null.
        return context.getCacheDir();
    }
}
