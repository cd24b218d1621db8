/*
 * Holds permission name constants as static strings in a nested class, for code that checks or
 * declares these permissions; they are plain literals and nothing here enforces them.
 */
package com.velvotro.landing;

public final class Manifest {
  public static final class permission {
    public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    public static final String C2D_MESSAGE = "com.velvotro.landing.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.velvotro.landing.permission.MIPUSH_RECEIVE";
    public static final String MESSAGE = "com.velvotro.landing.push.permission.MESSAGE";
    public static final String landing = "getui.permission.GetuiService.com.velvotro.landing";
  }
}
