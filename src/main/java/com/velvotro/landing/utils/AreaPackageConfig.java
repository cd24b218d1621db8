/*
 * Resolves per-package branding and behaviour from the areaType string resource. That string is
 * parsed once into an AreaTypeEnum and cached, and most getters switch on that enum to pick a
 * value. Drawable getters build a resource name from a fixed prefix plus the raw area type, then
 * look it up at runtime in the caller's package, so a missing drawable yields id 0 rather than an
 * exception. The protocol URL is derived from the static domain, which is read from stored system
 * properties. Everything is static and depends on AppApplication's context being available.
 */
package com.velvotro.landing.utils;

import android.content.Context;

import com.velvotro.landing.AppApplication;
import com.velvotro.landing.R;
import com.velvotro.landing.enums.AreaTypeEnum;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.Date;

/**
 * 配置每个包的类型
 * 
 */
public class AreaPackageConfig {

    //logo前缀
    private static final String LOGO_PRE  = "icon_";
    //通知前标识
    private static final String NOTIFY_PRE = "notification_";

    //主页背景变量
    private static final String MAIN_BG_PRE = "welcome_";

    //登陆页背景变量
    private static final String LOGIN_BG_PRE = "bg_login_";

    //登陆页logo变量
    private static final String LOGIN_LOGO_PRE  = "logo_login_";

    //关于页logo变量
    private static final String ABOUT_PRE  = "about_";

    //当前app的类型，首次使用时按areaType解析
    private static AreaTypeEnum currentEnum;

    /**
     * Parses areaType only while the cached field is null, so later calls skip the resource
     * lookup; if the enum lookup returns null, the next call parses again.
     */
    public static AreaTypeEnum getCurrentEnum() {
        if(currentEnum == null) {
            String areaType = getAreaType();
            currentEnum = AreaTypeEnum.getAreaType(areaType);
        }

        return currentEnum;
    }

    /**
     * Reads the resource on every call through the application context, without caching, so it is
     * independent of the caller's context.
     */
    public static String getAreaType() {
        String areaType = AppApplication.getContext().getResources().getString(R.string.areaType);
        return areaType;
    }

    //默认市区
    public static String getDefaultRegion() {
        // Every enum value currently leads to the same region code.
        switch (getCurrentEnum()) {
            case LANDING:
                return "000000";
            default:
                return "000000";
        }
    }

    /**
     * 获取logo
     */
    public static int getLogo(Context context) {
        // Example: an area type of "x" looks up drawable "icon_x"; getIdentifier returns 0 when no
        // resource has that name, and callers must handle that.
        return context.getResources().getIdentifier(LOGO_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    public static String getWeixinAppId(Context context) {
        String wxId=context.getResources().getString(
                R.string.wxId);
        return wxId;
    }

    /**
     * 获取通知id
     */
    public static int getNotificationIcon(Context context) {
        return context.getResources().getIdentifier(NOTIFY_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    /**
     * 获取资源静态域名地址
     */
    public static String getStaticDomain() {

        // Every case falls through to break, so the domain depends only on the stored property.
        switch (getCurrentEnum()) {
            //蓝叮
            case LANDING:
            default:
                break;
        }

        PreferenceModel preferenceModel = PreferenceModel
                .instance(AppApplication.getContext());
        // Defaults to an empty string when the property was never stored.
        String domain = (String) preferenceModel.getSystemProperties("static_domain", "", Types.STRING);
        return domain;
    }

    /**
     * 获取协议地址
     */
    public static String getProtocolUrl() {

        switch (getCurrentEnum()) {
            //蓝叮
            case LANDING:
            default:
                break;
        }

        // With no stored domain the result is just the relative path "/protocol/index.html".
        return getStaticDomain() + "/protocol/index.html";
    }

    /**
     * 获取关于页面的版权信息
     */
    public static String getCopyRight() {
        String currYear =  DateUtils.date2String(new Date(), "yyyy");
        if(Validators.isEmpty(currYear)) {
            currYear = "";
        }

        // An empty start year collapses to the current year, so only one year is shown.
        String startYear = getCurrentEnum().getAppStartYear();
        if(Validators.isEmpty(startYear)) {
            startYear = currYear;
        }

        // Example: start year A and current year B give "A-B"; when they are equal only "A"
        // appears.
        String showYear = startYear;
        if(!startYear.equals(currYear)) {
            showYear = startYear + "-" + currYear;
        }

        String copyRight = "";
        switch (getCurrentEnum()) {
            //蓝叮
            case LANDING:
            default:
                copyRight = "Copyright© " + showYear + " Sample Works Co.";
                break;
        }

        return copyRight;
    }

    /**
     * 获取拨打电话
     */
    public static String getCallPhone() {

        switch (getCurrentEnum()) {
            //蓝叮
            case LANDING:
            default:
                return "400-000-000";
        }
    }

    /**
     * 获取应用简称
     */
    public static String getAppShortName() {

        switch (getCurrentEnum()) {
            //蓝叮
            case LANDING:
            default:
                return "蓝叮";
        }
    }
    
    public static String getAppGetuiPversion() {

        switch (getCurrentEnum()) {
            //蓝叮
            case LANDING:
            default:
                return "landing";
        }
    }

    /**
     * 是否开启其它推送
     */
    public static boolean isSupportOtherPush() {

        switch (getCurrentEnum()) {
            //蓝叮
            case LANDING:
            default:
                return true;
        }
    }

    /**
     * 微信模拟登陆
     */
    public static boolean mockWeChatLogin() {

        switch (getCurrentEnum()) {
            //蓝叮
            case LANDING:
            default:
                return false;
        }
    }

    /**
     * 是否支持其它分享（可以支持微信分享）
     */
    public static boolean isSupportOtherShare() {

        switch (getCurrentEnum()) {
            //蓝叮
            case LANDING:
            default:
                return true;
        }
    }

    /**
     * 主页背景
     */
    public static int getMainBackground(Context context) {
        // Same name-based lookup as getLogo, using the "welcome_" prefix; returns 0 when that
        // drawable is missing.
        return context.getResources().getIdentifier(MAIN_BG_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    /**
     * 登陆页背景
     */
    public static int getLoginBackground(Context context) {
        return context.getResources().getIdentifier(LOGIN_BG_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    /**
     * 登陆页logo
     */
    public static int getLoginLogo(Context context) {
        return context.getResources().getIdentifier(LOGIN_LOGO_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    /**
     * 关于页logo
     */
    public static int getAboutLogo(Context context) {
        return context.getResources().getIdentifier(ABOUT_PRE + getAreaType(), "drawable", context.getPackageName());
    }

}
