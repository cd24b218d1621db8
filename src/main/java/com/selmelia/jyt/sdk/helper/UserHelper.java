/*
 * Caches user profiles fetched from the open API in a local table and returns them through
 * CommonCallback. checkUser and checkUsers first read the table through DBManager's EtohUser DAO
 * and treat a row as fresh for 60 minutes after its update time, so only missing or stale ids go
 * on to getUsers. getUsers posts the id set together with the logged-in account id from
 * JytUserHelper.curJytId. Its data callback dealUsers parses the reply and writes the users back
 * to the table, so later checks can be answered from it. Each entry point first stops silently on
 * a null context or finishing Activity, then fails on an empty account id or empty id input.
 */
package com.selmelia.jyt.sdk.helper;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.EtohUser;
import com.selmelia.jyt.sdk.utils.JsonEntityUtils;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Params;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.AsyncTaskDataCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户缓存helper
 * 用法：请求用户信息，data callback处理并放入数据库
 */
public class UserHelper {

    /**
     * 校验用户信息，是否在表里，是否失效<br>
     * success回调为用户信息（表里未失效的或重新请求到的）
     */
    public static void checkUser(final Context context, final String userId,
            final CommonCallback callback) {

        // A null context or a finishing Activity ends the call with no callback at all, so callers
        // must not wait on a reply in that case.
        if (context == null) {
            return;
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        String curJytId = JytUserHelper.curJytId;

        // Without the logged-in account id the request cannot be built, so this fails with a
        // message; an empty user id below fails with a null Results instead, which callbacks must
        // tolerate.
        if (Validators.isEmpty(curJytId)) {
            if (callback != null) {
                callback.onFailed(new Results(false, "当前教育通用户id为空"));
            }
            return;
        }

        if (Validators.isEmpty(userId)) {
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        // Freshness rule: the stored row is returned if its update time plus 60 minutes has not
        // yet passed, e.g. a row updated 59 minutes ago is served from the table while one updated
        // 61 minutes ago is fetched again.
        EtohUser etohUser = DBManager.getEtohUserDao().getEtohUser(userId);

        if (etohUser != null
                && !DateUtils.addMinute(etohUser.getUpdateTime(), 60).before(new Date())) {
            if (callback != null) {
                // A table hit wraps the single user in a one-element list, so the success payload
                // has the same list shape as a fetched result.
                List<EtohUser> users = new ArrayList<EtohUser>();
                users.add(etohUser);
                callback.onSuccess(new Results(true, "", users));
            }
            return;
        }

        Set<String> userIds = new HashSet<String>();
        userIds.add(userId);
        // A missing or stale row is fetched over the network without a loading dialog.
        getUsers(context, false, userIds, callback);
    }

    /**
     * 检查用户信息，是否在表里，是否失效，并返回从表里没有或者已失效的用户信息<br>
     * 当isAll=true时，success返回所有用户信息(包括表里未失效的用户信息)
     */
    public static void checkUsers(final Context context, final Set<String> userIds,
            final boolean isAll, final CommonCallback callback) {

        if (context == null) {
            return;
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        String curJytId = JytUserHelper.curJytId;

        if (Validators.isEmpty(curJytId)) {
            if (callback != null) {
                callback.onFailed(new Results(false, "当前教育通用户id为空"));
            }
            return;
        }

        if (Validators.isEmpty(userIds)) {
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        // Works on a copy so that removing fresh ids below leaves the caller's set unchanged.
        Set<String> requestUserIds = new HashSet<String>(userIds);

        List<EtohUser> finalExistUsers = new ArrayList<EtohUser>();

        List<EtohUser> etohUsers = null;
        Map<String, EtohUser> userIdAndEtohUsers = DBManager.getEtohUserDao().getEtohUsers(
                userIds.toArray(new String[userIds.size()]));
        if (userIdAndEtohUsers != null && !userIdAndEtohUsers.isEmpty()) {
            Set<String> existUserIds = userIdAndEtohUsers.keySet();
            finalExistUsers.addAll(userIdAndEtohUsers.values());// 先放入表里有的数据，之后失效的会去除，并添加到请求返回后的结果里

            // Snapshot taken before stale rows are dropped, so the loop can remove from
            // finalExistUsers while iterating this copy.
            etohUsers = new ArrayList<EtohUser>(finalExistUsers);

            if (!Validators.isEmpty(etohUsers)) {
                for (EtohUser tempEtohUser : etohUsers) {
                    if (DateUtils.addMinute(tempEtohUser.getUpdateTime(), 60).before(new Date())) {
                        finalExistUsers.remove(tempEtohUser);
                        // existUserIds is the map's key set view, so removing a stale id here also
                        // drops it from the map; only fresh ids remain to be subtracted from
                        // requestUserIds.
                        existUserIds.remove(tempEtohUser.getJytUserId());
                    }
                }
            }

            if (!Validators.isEmpty(existUserIds)) {
                requestUserIds.removeAll(existUserIds);
            }
        }

        // Every id had a fresh row, so the cached list is returned whatever isAll says, e.g. ids
        // {a, b} both updated within the hour never reach the network.
        if (Validators.isEmpty(requestUserIds)) {
            if (callback != null) {
                Results results = new Results(true, "");
                results.setObject(etohUsers);
                callback.onSuccess(results);
            }
            return;
        }

        // Only missing or stale ids are requested, e.g. for {a, b, c} with a fresh, b stale and c
        // absent, the request carries {b, c}.
        getUsers(context, false, requestUserIds, new CommonCallback() {

            @Override
            public void onFailed(Results results) {
                if (callback != null) {
                    callback.onFailed(results);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Results results) {
                // The result object is read as the user list; a null object becomes an empty list
                // so isAll can still append the cached users.
                List<EtohUser> newEtohUsers = (List<EtohUser>) results.getObject();
                if (newEtohUsers == null) {
                    newEtohUsers = new ArrayList<EtohUser>();
                }

                // With isAll the fresh cached users are appended after the fetched ones; without
                // it the caller receives only the fetched users.
                if (isAll && !Validators.isEmpty(finalExistUsers)) {
                    newEtohUsers.addAll(finalExistUsers);
                }

                results.setObject(newEtohUsers);

                if (callback != null) {
                    callback.onSuccess(results);
                }
            }
        });

    }

    /**
     * 用户信息，不管在不在表里，都进行请求
     */
    public static void getUsers(Context context, boolean isShowNetLoadingDialog,
            Set<String> userIds, final CommonCallback callback) {

        if (context == null) {
            return;
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        String curJytId = JytUserHelper.curJytId;

        if (Validators.isEmpty(curJytId)) {
            if (callback != null) {
                callback.onFailed(new Results(false, "当前教育通用户id为空"));
            }
            return;
        }

        if (Validators.isEmpty(userIds)) {
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        BaseHttpTask baseHttpTask = new BaseHttpTask(context, isShowNetLoadingDialog, 2);
        // Success and failure forward the task's Results unchanged; the data callback hands the
        // reply JSON to dealUsers, which also stores the parsed users.
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                if (callback != null) {
                    callback.onSuccess(results);
                }
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                if (callback != null) {
                    callback.onFailed(results);
                }
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject object) throws JSONException {
                return dealUsers(object);
            }
        });

        // The request goes to the configured open API base plus the getUsers path, with the
        // current account id as userId and the whole id set as userIds.
        String url = JytEnvConfigs.getInstance().getOpenApi() + "/externalUser/getUsers.htm";

        Params params = new Params(url);

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("userId", curJytId);
        paramMap.put("userIds", userIds);
        Params body = new Params(paramMap);

        baseHttpTask.execute(params, body);
    }

    /**
     * Turns the reply's userList array into EtohUser rows and saves them; an empty array returns
     * null, and null entries are skipped, so the list can be shorter than the array.
     */
    private static List<EtohUser> dealUsers(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("userList");

        if (Validators.isEmpty(jsonArray)) {
            return null;
        }

        List<EtohUser> users = new ArrayList<EtohUser>();

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            if (object == null) {
                continue;
            }

            EtohUser user = new EtohUser();
            user.setJytUserId(JsonEntityUtils.getNotNullString(object, "userId"));
            user.setName(JsonEntityUtils.getNotNullString(object, "name"));
            user.setPinyin(JsonEntityUtils.getNotNullString(object, "fullPinyinName"));
            user.setHeadIcon(JsonEntityUtils.getNotNullString(object, "headIcon"));
            users.add(user);
        }

        // Only a non-empty list is written, so a reply holding just null entries touches no rows
        // and yields an empty list.
        if (!Validators.isEmpty(users)) {
            DBManager.getEtohUserDao().addOrModifyEtohUsers(users);
        }

        return users;
    }

}
