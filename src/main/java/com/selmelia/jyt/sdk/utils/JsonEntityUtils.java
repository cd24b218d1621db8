/*
 * Turns server JSON into entities. A channel list response is written into local tables through
 * DBManager's DAOs. A group member response becomes a map holding GroupMember objects and their
 * user ids. Strings are read through getNotNullString, so a missing key becomes "".
 */
package com.selmelia.jyt.sdk.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ContentChannel;
import com.selmelia.jyt.sdk.entity.ContentChannelTag;
import com.selmelia.jyt.sdk.entity.ContentTag;
import com.selmelia.jyt.sdk.entity.GroupMember;
import com.selmelia.jyt.tool.model.NoticeDB;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonEntityUtils {
    /**
     * fastjson's getString returns null both for a missing key and for JSON null, and both become
     * "".
     */
    public static String getNotNullString(JSONObject jsonObject, String name) {
        String value = jsonObject.getString(name);
        return value == null ? "" : value;
    }

    /**
     * Syncs channels, tags and channel-tag links for one owner. It runs when there is no local
     * version (0) or when the server version differs from the local one. The new version is saved
     * in noticeDB before any database write.
     */
    public static Object getChannelList(JSONObject resultObject, String ownerId, NoticeDB noticeDB, long localChannelListVersion) throws JSONException {
        long version = resultObject.getLongValue("version");
        if (localChannelListVersion == 0 || version != localChannelListVersion) {
            noticeDB.setLongValue("channel.list.version", version);
            JSONArray channelList = resultObject.getJSONArray("channelList");
            if (channelList != null && channelList.size() > 0) {
                List<ContentChannel> channels = new ArrayList<>();
                List<ContentChannelTag> channelTags = new ArrayList<>();
                // Because tags are kept in a set, a tag repeated across channels is stored once if
                // ContentTag equality treats the copies as equal. The first copy added keeps its
                // displayOrder, which is the tag's index within that channel.
                Set<ContentTag> tags = new HashSet<>();
                for (int i = 0; i < channelList.size(); i++) {
                    JSONObject object = channelList.getJSONObject(i);
                    JSONArray tagList = object.getJSONArray("tagList");
                    // A channel whose tagList is missing or empty is skipped, along with its
                    // links.
                    if (tagList != null && tagList.size() != 0) {
                        ContentChannel channel = new ContentChannel();
                        channel.setOwnerId(ownerId);
                        channel.setChannelId(object.getLongValue("channelId"));
                        channel.setChannelName(getNotNullString(object, "channelName"));
                        channel.setChannelCode(getNotNullString(object, "code"));
                        channel.setDisplayOrder(object.getIntValue("displayOrder"));
                        channel.setChannelIcon(getNotNullString(object, "picUrl"));
                        channels.add(channel);
                        for (int j = 0; j < tagList.size(); j++) {
                            JSONObject tagObject = tagList.getJSONObject(j);
                            ContentTag tag = new ContentTag();
                            tag.setOwnerId(ownerId);
                            tag.setTagCode(getNotNullString(tagObject, "tagCode"));
                            tag.setTagValue(getNotNullString(tagObject, "tagValue"));
                            tag.setDisplayOrder(j);
                            tags.add(tag);
                            ContentChannelTag channelTag = new ContentChannelTag();
                            channelTag.setOwnerId(ownerId);
                            channelTag.setChannelId(channel.getChannelId());
                            channelTag.setTagCode(tag.getTagCode());
                            channelTags.add(channelTag);
                        }
                    }
                }
                // Each list is written only if it is non-empty. So when every channel lacks tags,
                // nothing is replaced, unlike the empty-list case below.
                if (!Validators.isEmpty(channels)) {
                    DBManager.getChannelDao().deleteAndInsertBatch(ownerId, channels);
                }
                if (!Validators.isEmpty(tags)) {
                    DBManager.getTagDao().deleteAndInsertBatch(ownerId, tags);
                }
                if (!Validators.isEmpty(channelTags)) {
                    DBManager.getChannelTagDao().deleteAndInsertBatch(ownerId, channelTags);
                }
            } else {
                // A missing or empty channelList clears all three tables for this owner.
                DBManager.getChannelDao().deleteChannels(ownerId);
                DBManager.getTagDao().deleteTags(ownerId);
                DBManager.getChannelTagDao().deleteChannelTags(ownerId);
            }
        }

        return null;
    }

    /**
     * 解析群成员列表
     */
    public static Map<String, Object> getGroupMember(JSONObject resultObject) throws JSONException {
        JSONArray memberArray = resultObject.getJSONArray("memberList");
        // Returns null, not an empty map, when memberList is missing or empty according to
        // Validators.isEmpty.
        if (Validators.isEmpty(memberArray)) {
            return null;
        }
        Set<String> memberIds = new HashSet<>();
        List<GroupMember> memberList = new ArrayList<>();
        for (int i = 0; i < memberArray.size(); i++) {
            JSONObject obj = memberArray.getJSONObject(i);

            GroupMember member = new GroupMember();

            String appUserId = getNotNullString(obj, "appUserId");
            // getLongValue gives 0 for a missing key, which becomes a creation time at the epoch.
            long creationTime = obj.getLongValue("creationTime");
            String groupId = getNotNullString(obj, "groupId");
            String name = getNotNullString(obj, "name");
            String userId = getNotNullString(obj, "userId");

            member.setAppUserId(appUserId);
            member.setCreationTime(new Date(creationTime));
            member.setGroupId(groupId);
            member.setName(name);
            member.setUserId(userId);

            memberList.add(member);
            // Duplicate userIds, including repeated empty strings, collapse to one entry here,
            // while memberList keeps every member.
            memberIds.add(userId);
        }
        // Under "memberList" is a List<GroupMember>, and under "memberIds" is a Set<String>.
        Map<String, Object> params = new HashMap<>();
        params.put("memberList", memberList);
        params.put("memberIds", memberIds);
        return params;
    }
}
