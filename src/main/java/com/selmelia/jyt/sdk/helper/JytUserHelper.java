/*
 * Maps app-side user and group ids to platform ids, and holds the signed-in user's platform id,
 * avatar and name in static fields read by the chat and group helpers. getJytUserId first looks in
 * the local JytUser table, keyed by the open API base and the app user id, and answers at once on
 * a hit. On a miss it asks the server and saves the answer. getJytGroup always asks the server.
 * Both return without calling back when given an empty id, a null context or a finishing Activity.
 */
package com.selmelia.jyt.sdk.helper;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.JytUser;
import com.selmelia.jyt.sdk.utils.JsonEntityUtils;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Params;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.AsyncTaskDataCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.interfaces.CommonCallback;

import java.util.HashMap;
import java.util.Map;

public class JytUserHelper {

    /**
     * ChatHelper refuses to load history while this is empty, and GroupHelper uses it as owner id.
     */
    public static String curJytId;
    public static String curJytAvatar;
    public static String curJytName;

    public static void getJytUserId(Context context, boolean isShowProgress, final String appUserId, final CommonCallback callback) {
        if (Validators.isEmpty(appUserId)) {
            return;
        }
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        String openApi = JytEnvConfigs.getInstance().getOpenApi();
        // The lookup is keyed by the open API base as well as the app user id, so after a change
        // of environment a different entry is looked up.
        String jytId = DBManager.getJytUserDao().getJytId(openApi, appUserId);
        if (!Validators.isEmpty(jytId)) {
            if (callback != null) {
                // A cache hit calls onSuccess synchronously, before this method returns, with the
                // id as the Results object. Callers must handle being called back on the calling
                // thread.
                callback.onSuccess(new Results(true, "", jytId));
            }
            return;
        }
        BaseHttpTask asyncTask = new BaseHttpTask(context, isShowProgress, 2);
        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The mapping is saved before the callback runs, so the next lookup for the same
                // app user finds it in the cache. The open API base is read again at this point,
                // so the entry is filed under whatever base is current when the response arrives.
                JytUser jytUser = new JytUser();
                jytUser.setJytId((String)results.getObject());
                jytUser.setAppUserId(appUserId);
                jytUser.setOpenApi(JytEnvConfigs.getInstance().getOpenApi());
                DBManager.getJytUserDao().add(jytUser);
                if (callback != null) {
                    callback.onSuccess(results);
                }
            }
        });
        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (callback != null) {
                    callback.onFailed(results);
                }
            }
        });
        asyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getNotNullString(jsonObject, "jytUserId");
            }
        });


        String url = JytEnvConfigs.getInstance().getOpenApi() + "/externalUser/getJytUserIdByUserId.htm";
        Params params = new Params(url);
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("userId", appUserId);
        // mapType comes from the environment config and is sent with both user and group lookups.
        requestParams.put("mapType", JytEnvConfigs.getInstance().getMapType());
        asyncTask.execute(params, new Params(requestParams));
    }

    /**
     * Resolves an app group id of the given type to a platform group id, which reaches onSuccess
     * as a String in results.getObject(). No progress indicator is shown and nothing is cached, so
     * every call is a network request.
     */
    public static void getJytGroup(Context context, int apGroupType, final String apGroupId, final CommonCallback callback) {
        if (Validators.isEmpty(apGroupId)) {
            return;
        }
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        BaseHttpTask asyncTask = new BaseHttpTask(context, false, 2);
        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                if (callback != null) {
                    callback.onSuccess(results);
                }
            }
        });
        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (callback != null) {
                    callback.onFailed(results);
                }
            }
        });
        asyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getNotNullString(jsonObject, "jytGroupId");
            }
        });


        String url = JytEnvConfigs.getInstance().getOpenApi() + "/msg/getJytGroupId.htm";
        Params params = new Params(url);
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("apGroupType", apGroupType);
        requestParams.put("apGroupId", apGroupId);
        requestParams.put("mapType", JytEnvConfigs.getInstance().getMapType());
        asyncTask.execute(params, new Params(requestParams));
    }
}
