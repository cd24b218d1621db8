/*
 * Exposes a fixed development-mode flag, which is true and has no setter.
 */
package com.selmelia.jyt.tool.helper;

/**
 * 应用程序配置
 */
public abstract class ApplicationConfigHelper {

    /** 开发者进行软件（SDK等）开发调试时使用 */
    private static boolean devMode = true;

    public static boolean isDevMode() {
        return devMode;
    }
}
