/*
 * A plain settings holder that callers fill and pass to JytEnvConfigs.setConfigs, which copies
 * every field into the shared configuration and then requests the server settings. It defaults to
 * the development environment and its preset address, so an instance made with no arguments is
 * already usable. openApi is read back only when env is neither DEV_ENV nor TEST_ENV, since those
 * two environments replace it with their own presets.
 */
package com.selmelia.jyt.tool.entity;

/**
 * 环境参数，{@linkplain #EnvParam(int, String, String, int)}
 */
public class EnvParam {
    /**
     * When env stays DEV_ENV or TEST_ENV, setConfigs ignores openApi and uses that environment's
     * preset, so openApi only matters for CUSTOM_ENV or any other value.
     */
    private int env = JytEnvConfigs.DEV_ENV;// 环境
    private String openApi = JytEnvConfigs.DEV_OPEN_API;// 其他业务地址
    private String mapType; // 地图类型
    private int notificationIcon;// 通知消息图标
    private String appVer;// app版本号
    private String appName; // app名称
    private String appPkgName;//app包名
    private String webViewUserAgent;// webView userAgent字段
    /**
     * These defaults of 1 and 0 reach JytEnvConfigs unchanged unless the setters overwrite them.
     */
    private int channelShowType = 1;//自定义渠道展示状态
    private int iconShowType = 0;//自定义图标展示状态

    /**
     * Keeps all field defaults; setConfigs builds one of these itself when it is given null.
     */
    public EnvParam() {
    }

    /**
     * @param env              环境{@link JytEnvConfigs#DEV_ENV}、{@link JytEnvConfigs#TEST_ENV}、{@link JytEnvConfigs#CUSTOM_ENV}
     * @param openApi          其他业务接口地址
     * @param mapType          地图类型
     * @param notificationIcon 通知图标
     */
    public EnvParam(int env, String openApi, String mapType, int notificationIcon) {
        super();
        // Fields not set here (app version, name, package, user agent) stay null, and the two
        // show-type fields keep their defaults of 1 and 0.
        this.env = env;
        this.openApi = openApi;
        this.mapType = mapType;
        this.notificationIcon = notificationIcon;
    }

    public int getEnv() {
        return env;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public String getOpenApi() {
        return openApi;
    }

    public void setOpenApi(String openApi) {
        this.openApi = openApi;
    }

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public void setNotificationIcon(int notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getWebViewUserAgent() {
        return webViewUserAgent;
    }

    public void setWebViewUserAgent(String webViewUserAgent) {
        this.webViewUserAgent = webViewUserAgent;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public int getChannelShowType() {
        return channelShowType;
    }

    public void setChannelShowType(int channelShowType) {
        this.channelShowType = channelShowType;
    }

    public int getIconShowType() {
        return iconShowType;
    }

    public void setIconShowType(int iconShowType) {
        this.iconShowType = iconShowType;
    }
}
