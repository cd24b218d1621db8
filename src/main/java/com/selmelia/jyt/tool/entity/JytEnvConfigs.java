/*
 * A process-wide configuration singleton holds the environment, the business base address and app
 * details. Every private setter rewrites the whole field set as one JSON string in preferences
 * under "env_configs". init stores the Application and reloads that string, so it must run before
 * anything can be saved or read. setConfigs copies caller settings from an EnvParam, picking the
 * base address from the environment. It then asks the server at that address for its endpoint
 * settings, stores them, and reports the outcome through a CommonCallback.
 */
package com.selmelia.jyt.tool.entity;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.interfaces.AsyncTaskDataCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.utils.JsonUtils;
import com.selmelia.jyt.tool.utils.LogUtils;

import java.util.HashMap;

/**
 * 同步系统配置
 */
public class JytEnvConfigs {

    private static final String TAG = JytEnvConfigs.class.getSimpleName();

    /**
     * DEV_ENV, TEST_ENV and CUSTOM_ENV are the env values setConfigs compares against to pick the
     * base address.
     */
    public static final int DEV_ENV = 1;// 开发环境
    public static final String DEV_OPEN_API = "http://192.168.22.235:8083";

    public static final int TEST_ENV = 2;// 测试环境
    public static final String TEST_OPEN_API = "http://192.168.22.240:8013";

    public static final int CUSTOM_ENV = 3;// 自定义环境
    /**
     * The instance fields below are the full set that saveConfig writes and loadConfig reads back.
     */
    private int env = DEV_ENV;// 环境
    private String entryServer;// 入口地址
    private int entryServerPort;// 入口端口
    private String openApi = DEV_OPEN_API;// 其他业务地址
    private String open;
    private String mapType; // 地图类型
    private String mp;
    private String classH5Domain;
    private int upYunMode = 0;// 上传模式
    private String fileDomain;// 文件地址前缀
    private String upDomain;// 上传域名
    private int notificationIcon;// 通知消息图标
    private String appVer;// app版本号
    private String appName; // app名称
    private String appPkgName;//app包名
    private String webViewUserAgent;// webView userAgent字段
    private int channelShowType = 1;//自定义渠道展示状态
    private int iconShowType = 0;//自定义图标展示状态
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    /**
     * Stays null until init runs; while it is null, saveConfig persists nothing, loadConfig reads
     * nothing, and the HTTP task is given null.
     */
    private static Application sApplication;
    private static JytEnvConfigs sJytEnvConfigs;

    /**
     * Works in three steps: normalise a null argument to default settings, copy the settings with
     * the address chosen by environment, then fetch server settings. Each setter saves separately,
     * so the preference is rewritten once per field copied.
     */
    public void setConfigs(EnvParam envParam, CommonCallback callback) {
        if (envParam == null) {
            envParam = new EnvParam();
        }
        int env = envParam.getEnv();
        setEnv(env);
        if (env == DEV_ENV) {
            setOpenApi(DEV_OPEN_API);
        } else if (env == TEST_ENV) {
            setOpenApi(TEST_OPEN_API);
        } else {
            // For example, env 3 (CUSTOM_ENV) or any other number such as 5 lands here and uses
            // the caller's openApi, which may be null or empty.
            setOpenApi(envParam.getOpenApi());
        }
        setMapType(envParam.getMapType());
        setNotificationIcon(envParam.getNotificationIcon());
        setAppVer(envParam.getAppVer());
        setAppName(envParam.getAppName());
        setAppPkgName(envParam.getAppPkgName());
        setWebViewUserAgent(envParam.getWebViewUserAgent());
        setChannelShowType(envParam.getChannelShowType());
        setIconShowType(envParam.getIconShowType());
        // getServerConfigs reads openApi and mapType from getInstance(), so this call must come
        // after they are set.
        getServerConfigs(callback);
    }

    public int getEnv() {
        return env;
    }

    /**
     * Every private setter follows this pattern: assign the field, then persist the full snapshot,
     * so no change exists only in memory once init has run.
     */
    private void setEnv(int env) {
        this.env = env;
        saveConfig();
    }

    public String getEntryServer() {
        return entryServer;
    }

    private void setEntryServer(String entryServer) {
        this.entryServer = entryServer;
        saveConfig();
    }

    public int getEntryServerPort() {
        return entryServerPort;
    }

    private void setEntryServerPort(int entryServerPort) {
        this.entryServerPort = entryServerPort;
        saveConfig();
    }

    public String getOpenApi() {
        return openApi;
    }

    private void setOpenApi(String openApi) {
        this.openApi = openApi;
        saveConfig();
    }

    public String getOpen() {
        return open;
    }

    private void setOpen(String open) {
        this.open = open;
        saveConfig();
    }

    public String getMapType() {
        return mapType;
    }

    private void setMapType(String mapType) {
        this.mapType = mapType;
        saveConfig();
    }

    public String getMp() {
        return mp;
    }

    private void setMp(String mp) {
        this.mp = mp;
        saveConfig();
    }

    public String getClassH5Domain() {
        return classH5Domain;
    }

    private void setClassH5Domain(String classH5Domain) {
        this.classH5Domain = classH5Domain;
        saveConfig();
    }

    public int getUpYunMode() {
        return upYunMode;
    }

    private void setUpYunMode(int upYunMode) {
        this.upYunMode = upYunMode;
        saveConfig();
    }

    public String getFileDomain() {
        return fileDomain;
    }

    private void setFileDomain(String fileDomain) {
        this.fileDomain = fileDomain;
        saveConfig();
    }

    public String getUpDomain() {
        return upDomain;
    }

    private void setUpDomain(String upDomain) {
        this.upDomain = upDomain;
        saveConfig();
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    private void setNotificationIcon(int notificationIcon) {
        this.notificationIcon = notificationIcon;
        saveConfig();
    }

    public String getAppVer() {
        // The fallback is applied only on read; the stored field stays empty and is saved that
        // way.
        return Validators.isEmpty(appVer) ? "1.0" : appVer;
    }

    private void setAppVer(String appVer) {
        this.appVer = appVer;
        saveConfig();
    }

    public String getAppName() {
        return Validators.isEmpty(appName) ? "sdk" : appName;
    }

    private void setAppName(String appName) {
        this.appName = appName;
        saveConfig();
    }

    public String getWebViewUserAgent() {
        return Validators.isEmpty(webViewUserAgent) ? "landing" : webViewUserAgent;
    }

    private void setWebViewUserAgent(String webViewUserAgent) {
        this.webViewUserAgent = webViewUserAgent;
        saveConfig();
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    private void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
        saveConfig();
    }

    public int getChannelShowType() {
        return channelShowType;
    }

    private void setChannelShowType(int channelShowType) {
        this.channelShowType = channelShowType;
        saveConfig();
    }

    public int getIconShowType() {
        return iconShowType;
    }

    private void setIconShowType(int iconShowType) {
        this.iconShowType = iconShowType;
        saveConfig();
    }

    /**
     * Creates the shared instance lazily; the second null check, made under the class lock, stops
     * two threads that both saw null from each creating one.
     */
    public static JytEnvConfigs getInstance() {
        if (sJytEnvConfigs == null) {
            synchronized (JytEnvConfigs.class) {
                if (sJytEnvConfigs == null) {
                    sJytEnvConfigs = new JytEnvConfigs();
                }
            }
        }
        return sJytEnvConfigs;
    }

    /**
     * The Application is stored before loadConfig because loadConfig reads preferences only when
     * sApplication is set.
     */
    public static void init(Application application) {
        sApplication = application;
        if (sJytEnvConfigs == null) {
            sJytEnvConfigs = new JytEnvConfigs();
        }
        loadConfig();
    }

    /**
     * 加载本地保存的配置
     */
    private static void loadConfig() {
        JytEnvConfigs jytEnvConfigs = getInstance();
        // With no Application or no saved string, envConfigs is empty and every field keeps its
        // default.
        String envConfigs = sApplication != null ? PreferenceModel.instance(sApplication).getString("env_configs", "") : "";
        if (!Validators.isEmpty(envConfigs)) {
            try {
                JSONObject jsonObject = JSON.parseObject(envConfigs);
                // fastjson's getIntValue gives 0 for a missing key, so a snapshot without "env"
                // sets env to 0, which matches none of the three environment constants.
                jytEnvConfigs.setEnv(jsonObject.getIntValue("env"));
                jytEnvConfigs.setEntryServer(JsonUtils.getNotNullString(jsonObject, "entryServer"));
                jytEnvConfigs.setEntryServerPort(jsonObject.getIntValue("entryServerPort"));
                jytEnvConfigs.setOpenApi(JsonUtils.getNotNullString(jsonObject, "openApi"));
                jytEnvConfigs.setOpen(JsonUtils.getNotNullString(jsonObject, "open"));
                jytEnvConfigs.setMapType(JsonUtils.getNotNullString(jsonObject, "mapType"));
                jytEnvConfigs.setMp(JsonUtils.getNotNullString(jsonObject, "mp"));
                jytEnvConfigs.setClassH5Domain(JsonUtils.getNotNullString(jsonObject, "classH5Domain"));
                jytEnvConfigs.setUpYunMode(jsonObject.getIntValue("upYunMode"));
                jytEnvConfigs.setFileDomain(JsonUtils.getNotNullString(jsonObject, "fileDomain"));
                jytEnvConfigs.setUpDomain(JsonUtils.getNotNullString(jsonObject, "upDomain"));
                jytEnvConfigs.setNotificationIcon(jsonObject.getIntValue("notificationIcon"));
                jytEnvConfigs.setAppVer(JsonUtils.getNotNullString(jsonObject, "appVer"));
                jytEnvConfigs.setAppName(JsonUtils.getNotNullString(jsonObject, "appName"));
                jytEnvConfigs.setWebViewUserAgent(JsonUtils.getNotNullString(jsonObject, "webViewUserAgent"));
                jytEnvConfigs.setAppPkgName(JsonUtils.getNotNullString(jsonObject, "appPkgName"));
                jytEnvConfigs.setChannelShowType(jsonObject.getIntValue("channelShowType"));
                jytEnvConfigs.setIconShowType(jsonObject.getIntValue("iconShowType"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the raw fields, not the getters' fallbacks, so an empty appVer is saved empty and
     * "1.0" is only ever produced on read.
     */
    private void saveConfig() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("env", env);
            jsonObject.put("entryServer", entryServer);
            jsonObject.put("entryServerPort", entryServerPort);
            jsonObject.put("openApi", openApi);
            jsonObject.put("open", open);
            jsonObject.put("mapType", mapType);
            jsonObject.put("mp", mp);
            jsonObject.put("classH5Domain", classH5Domain);
            jsonObject.put("upYunMode", upYunMode);
            jsonObject.put("fileDomain", fileDomain);
            jsonObject.put("upDomain", upDomain);
            jsonObject.put("notificationIcon", notificationIcon);
            jsonObject.put("appVer", appVer);
            jsonObject.put("appName", appName);
            jsonObject.put("appPkgName", appPkgName);
            jsonObject.put("webViewUserAgent", webViewUserAgent);
            jsonObject.put("channelShowType", channelShowType);
            jsonObject.put("iconShowType", iconShowType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without init, the snapshot is built but then dropped.
        if (sApplication != null) {
            PreferenceModel.instance(sApplication).putString("env_configs", jsonObject.toJSONString());
        }
    }

    /**
     * 获取服务配置
     */
    private static void getServerConfigs(final CommonCallback callback) {
        JytEnvConfigs jytEnvConfigs = getInstance();
        if (Validators.isEmpty(jytEnvConfigs.getOpenApi())) {
            LogUtils.debug(TAG, "获取其他业务地址失败，原因：未设置openApi");
            if (callback != null) {
                callback.onFailed(new Results(false, "获取其他业务地址失败，原因：未设置openApi"));
            }
            return;
        }
        BaseHttpTask task = new BaseHttpTask(sApplication, false, 2);
        // 成功回调
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                LogUtils.debug(JytEnvConfigs.TAG, "配置信息获取成功");
                // The value is whatever the data callback below returned. When it is null, the
                // method returns without calling the callback at all.
                JSONObject config = (JSONObject) results.getObject();
                if (config == null) {
                    return;
                }
                boolean isSuccess = true;
                try {
                    JytEnvConfigs jytEnvConfigs = getInstance();
                    // Server keys differ from local names: jytOpenUrl→open, mpUrl→mp,
                    // entryPort→entryServerPort, upyunFileDomain→fileDomain. upYunMode is only
                    // ever set from saved preferences.
                    jytEnvConfigs.setOpen(JsonUtils.getNotNullString(config, "jytOpenUrl"));
                    jytEnvConfigs.setMp(JsonUtils.getNotNullString(config, "mpUrl"));
                    jytEnvConfigs.setEntryServer(JsonUtils.getNotNullString(config, "entryServer"));
                    jytEnvConfigs.setEntryServerPort(config.getIntValue("entryPort"));
                    jytEnvConfigs.setFileDomain(JsonUtils.getNotNullString(config, "upyunFileDomain"));
                    jytEnvConfigs.setUpDomain(JsonUtils.getNotNullString(config, "upDomain"));
                    jytEnvConfigs.setClassH5Domain(JsonUtils.getNotNullString(config, "classH5Domain"));
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuccess = false;
                }
                // On success, the caller gets the task's own Results. If any setter step throws,
                // fields already set keep their new values and the caller gets a parse-error
                // Results.
                if (isSuccess && callback != null) {
                    callback.onSuccess(results);
                } else if (callback != null) {
                    callback.onFailed(new Results(false, "获取其他业务地址失败，原因：json解析出错"));
                }
            }

        });

        // 失败回调
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                LogUtils.debug(JytEnvConfigs.TAG, "配置信息获取失败");
                if (callback != null) {
                    // The task's failure Results is passed through unchanged.
                    callback.onFailed(results);
                }
            }

        });

        // 数据回调
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject json) throws JSONException {
                // Returns the response JSON as is, which is the object the success handler casts
                // back to JSONObject.
                return json;
            }

        });

        // 任务
        task.setRequestType(1);
        // The request path is appended straight to openApi, so a custom openApi is expected
        // without a trailing path.
        String url = jytEnvConfigs.getOpenApi() + "/sys/getSystemConfigInfo.htm";
        Params params = new Params(url);
        HashMap<String, String> param = new HashMap<String, String>();
        // mapType is sent as stored and can be null when the caller never set it.
        param.put("mapType", jytEnvConfigs.getMapType());
        Params data = new Params(param);
        // The URL wrapper goes first and the form fields second.
        task.execute(params, data);
    }

}
