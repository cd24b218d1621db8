/*
 * Keeps the local group table for the signed-in user in step with the server. addGroupList stores
 * or clears the groups of an owner id, and getCloneGroupList copies group entries. getGroupInfo
 * fetches one group, writes it through the shared GroupInfoDao and passes a GroupInfo to the
 * caller. It uses JytUserHelper.curJytId, read at call time, as both owner and userId.
 */
package com.selmelia.jyt.sdk.helper;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.db.GroupInfoDao;
import com.selmelia.jyt.sdk.entity.GroupInfo;
import com.selmelia.jyt.sdk.utils.CloneUtil;
import com.selmelia.jyt.sdk.utils.JsonEntityUtils;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Params;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.AsyncTaskDataCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.interfaces.CommonCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupHelper {
    private static final String TAG = GroupHelper.class.getSimpleName();

    /**
     * Taken from DBManager once, when the class is first initialised, and shared by every method
     * here.
     */
    private static GroupInfoDao groupInfoDao = DBManager.getGroupInfoDao();

    /**
     * An empty list, as judged by Validators.isEmpty, deletes the stored groups for jytId instead
     * of adding nothing. Otherwise addGroup receives the whole list.
     */
    public static void addGroupList(String jytId, List<GroupInfo> groupInfoList) {
        if (Validators.isEmpty(groupInfoList)) {
            groupInfoDao.deleteGroupByOwnerId(jytId);
        } else {
            groupInfoDao.addGroup(jytId, groupInfoList);
        }
    }

    /**
     * Copies each entry through CloneUtil. An entry that fails to clone is only logged and left
     * out, so the result can be shorter than the input. groupInfoList must not be null, or the
     * loop throws.
     */
    public static List<GroupInfo> getCloneGroupList(List<GroupInfo> groupInfoList) {
        List<GroupInfo> cloneList = new ArrayList<>();
        for (GroupInfo groupInfo : groupInfoList) {
            try {
                cloneList.add(CloneUtil.clone(groupInfo));
            } catch (ClassNotFoundException | IOException e) {
                e.printStackTrace();
            }
        }
        return cloneList;
    }

    /**
     * On success the fields of the mpGroup object are copied into a new GroupInfo and saved with
     * deleteAndInsert for this owner and groupId. If the response or mpGroup is missing, nothing
     * is saved and the callback still receives an empty GroupInfo.
     */
    public static void getGroupInfo(Context context, boolean isShowProgress, final String groupId, final CommonCallback callback) {
        final String jytId = JytUserHelper.curJytId;
        BaseHttpTask asyncTask = new BaseHttpTask(context, isShowProgress, 2);
        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                JSONObject object = (JSONObject)results.getObject();
                GroupInfo groupInfo = new GroupInfo();
                if(object != null) {
                    JSONObject mpGroup = object.getJSONObject("mpGroup");
                    if (mpGroup != null) {
                        String brief = JsonEntityUtils.getNotNullString(mpGroup, "brief");
                        String creatorId = JsonEntityUtils.getNotNullString(mpGroup, "creatorId");
                        String icon = JsonEntityUtils.getNotNullString(mpGroup, "icon");
                        String name = JsonEntityUtils.getNotNullString(mpGroup, "name");
                        long creationTime = mpGroup.getLongValue("creationTime");
                        long topTime = mpGroup.getLongValue("topTime");
                        int memberNum = mpGroup.getIntValue("memberNum");
                        int groupType = mpGroup.getIntValue("groupType");

                        groupInfo.setGroupId(groupId);
                        groupInfo.setBrief(brief);
                        groupInfo.setCreatorId(creatorId);
                        groupInfo.setIconUrl(icon);
                        groupInfo.setGroupName(name);
                        // A creationTime of zero, which is also how a missing field reads, becomes
                        // the current date.
                        groupInfo.setCreationTime(creationTime == 0 ? new Date(System.currentTimeMillis()) : new Date(creationTime));
                        groupInfo.setTopTime(topTime);
                        groupInfo.setMemberNum(memberNum);
                        groupInfo.setGroupType(groupType);
                        groupInfoDao.deleteAndInsert(jytId, groupId, groupInfo);
                    }
                }
                if(callback != null) {
                    // The callback receives the parsed GroupInfo in place of the raw JSON from the
                    // data step. The database write happens even when there is no callback.
                    results.setObject(groupInfo);
                    callback.onSuccess(results);
                }
            }
        });
        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if(callback != null) {
                    callback.onFailed(results);
                }
            }
        });

        asyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Passes the response JSON through unchanged; all parsing is done in the success
                // step.
                return jsonObject;
            }
        });

        String openApi = JytEnvConfigs.getInstance().getOpenApi();
        String url = openApi + "/msg/getGroupInfo.htm";
        Params params = new Params(url);
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("groupId", groupId);
        requestParams.put("userId", jytId);
        asyncTask.execute(params, new Params(requestParams));
    }
}
