/*
 * Converts fastjson objects from server responses into the app's entity objects, such as update
 * settings, tabs, classes, members, messages, channels, cities, subjects, schools and detail
 * views. Every method is static and reads fields by key, mostly through getNotNullString so that
 * absent strings become "". Some methods also have side effects: getAppTabList updates the
 * logged-in user held in configuration and activity statics, getChannelList stores a version in
 * NoticeDB and replaces channel, tag and channel-tag rows, and getCityList and getSubjectList save
 * what they parse through DBManager before returning it.
 */
package com.velvotro.landing.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.BaseFragmentActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.City;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzAudit;
import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.entity.ClazzNewMsg;
import com.velvotro.landing.entity.ClazzShare;
import com.velvotro.landing.entity.ClazzSubject;
import com.velvotro.landing.entity.Comment;
import com.velvotro.landing.entity.ContentChannel;
import com.velvotro.landing.entity.ContentChannelTag;
import com.velvotro.landing.entity.ContentMsg;
import com.velvotro.landing.entity.ContentTag;
import com.velvotro.landing.entity.EleganceDetail;
import com.velvotro.landing.entity.EleganceDetailInfo;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.NoticeDetailInfo;
import com.velvotro.landing.entity.Praise;
import com.velvotro.landing.entity.School;
import com.velvotro.landing.entity.Tab;
import com.velvotro.landing.entity.TabProperty;
import com.velvotro.landing.entity.UpdateModel;
import com.velvotro.landing.enums.RelationEnum;
import com.velvotro.landing.enums.ShareTypeEnum;
import com.velvotro.landing.enums.UserType;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class JsonEntityUtils {

    /**
     * 取非空值，为空或者null时返回""而不是null
     */
    public static String getNotNullString(JSONObject jsonObject, String key) {
        // fastjson's getString returns null for a missing key or a JSON null and otherwise the
        // value as text, so {"a":5} yields "5" and a missing "a" yields "".
        String val = jsonObject.getString(key);
        if (val == null) {
            return "";
        }

        return val;
    }

    /**
     * Builds one UpdateModel from the optional "verInfo" and "upYunOption" sub-objects and returns
     * null only when both are absent. If just one is present, the fields of the other section stay
     * at UpdateModel's defaults.
     */
    public static UpdateModel dealWithVersionUpdate(final JSONObject jsonObject) throws JSONException {
        // 版本信息
        JSONObject verJsonObj = jsonObject.getJSONObject("verInfo");
        // 又拍云配置信息
        JSONObject upYunOptionJsonObj = jsonObject.getJSONObject("upYunOption");

        UpdateModel itemModel = null;

        if (verJsonObj != null || upYunOptionJsonObj != null) {
            itemModel = new UpdateModel();

            if (verJsonObj != null) {
                itemModel.setContent(getNotNullString(verJsonObj, "content"));
                itemModel.setDownloadUrl(getNotNullString(verJsonObj, "downloadUrl"));
                // getIntValue returns 0 for a missing key, so an absent innerVerNo reads as 0.
                itemModel.setInnerVerNo(verJsonObj.getIntValue("innerVerNo"));
                itemModel.setMd5(getNotNullString(verJsonObj, "md5"));
                // Only the exact value 1 requests an update. 0, 2 or a missing key all give false.
                itemModel.setNeedUpdate(verJsonObj.getIntValue("needUpdate") == 1);
                itemModel.setVersionNo(getNotNullString(verJsonObj, "versionNo"));
            }

            if (upYunOptionJsonObj != null) {
                itemModel.setApiDomain(getNotNullString(upYunOptionJsonObj, "apiDomain"));
                itemModel.setApiSecret(getNotNullString(upYunOptionJsonObj, "apiSecret"));
                itemModel.setBucket(getNotNullString(upYunOptionJsonObj, "bucket"));
                itemModel.setFileDomain(getNotNullString(upYunOptionJsonObj, "fileDomain"));
            }
        }

        return itemModel;
    }

    /**
     * Records the server's "userId" on the logged-in user, then builds tabs from "tabList". Each
     * tab keeps its tabNo and displayOrder, and its properties come from code/value pairs. The
     * list keeps server order and is not sorted by displayOrder here.
     */
    public static List<Tab> getAppTabList(final JSONObject jsonObject , LoginedUser loginedUser) throws JSONException {
        List<Tab> tabList = null;

        //设置jytUserId
        String jytUserId = getNotNullString(jsonObject, "userId");
        // This runs before the tab list is checked, so the user is updated, saved as the last
        // login and pushed to both activity base classes even when the response has no tabs.
        loginedUser.setJytUserId(jytUserId);
        ApplicationConfigHelper.setLastLoginUserInfo(loginedUser);
        BaseActivity.setLoginedUser(loginedUser);
        BaseFragmentActivity.setLoginedUser(loginedUser);

        JSONArray jsonArray = jsonObject.getJSONArray("tabList");

        // An empty result is Collections.emptyList(), which is immutable, so callers must not add
        // to it.
        if (jsonArray == null || jsonArray.size() == 0) {
            return Collections.emptyList();
        }

        tabList = new ArrayList<Tab>();

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            if (obj == null) {
                continue;
            }

            JSONArray propertieList = obj.getJSONArray("propertieList");
            // A tab without properties is dropped entirely rather than added with an empty
            // TabProperty.
            if (propertieList == null || propertieList.size() == 0) {
                continue;
            }

            Tab tab = new Tab();
            // One TabProperty collects every pair for this tab. If a jsonCode repeats, the later
            // value overwrites the earlier one.
            TabProperty tabProperty = new TabProperty();
            tab.setCode(getNotNullString(obj, "tabNo"));
            tab.setDisplayOrder(obj.getIntValue("displayOrder"));

            for (int j = 0; j < propertieList.size(); j++) {
                JSONObject propertiesJSONObject = propertieList.getJSONObject(j);

                String jsonCode = getNotNullString(propertiesJSONObject, "jsonCode");
                String jsonValue = getNotNullString(propertiesJSONObject, "jsonValue");
                // Codes other than the six matched here are ignored. A missing jsonCode becomes ""
                // and matches none of them.
                if (jsonCode.equals("icon_word")) {
                    tabProperty.setWord(jsonValue);
                } else if (jsonCode.equals("icon_color")) {
                    tabProperty.setWordColor(jsonValue);
                } else if (jsonCode.equals("icon_color_select")) {
                    tabProperty.setWordColorSel(jsonValue);
                } else if (jsonCode.equals("icon_pic_url")) {
                    tabProperty.setPicUrl(jsonValue);
                } else if (jsonCode.equals("icon_pic_url_select")) {
                    tabProperty.setPicUrlSel(jsonValue);
                } else if (jsonCode.equals("webview_url")) {
                    tabProperty.setWebViewUrl(jsonValue);
                }
            }

            tab.setTabProperty(tabProperty);
            tabList.add(tab);
        }

        return tabList;
    }

    /**
     * Turns a content message into a ClazzAudit. Some fields come from the message itself and some
     * from its extJson payload. The result is null when the message is null, its extJson is empty,
     * or the parse returns null.
     */
    public static ClazzAudit getClazzAuditMsg(ContentMsg msg) throws JSONException {
        ClazzAudit clazzAudit = null;

        if (msg == null || Validators.isEmpty(msg.getExtJson())) {
            return clazzAudit;
        }

        JSONObject jsonObj = JSON.parseObject(msg.getExtJson());
        if (jsonObj == null) {
            return clazzAudit;
        }

        clazzAudit = new ClazzAudit();
        long id = 0;
        try {
            // If externalMsgId is null or not a number, the stack trace is printed and the id
            // stays 0 instead of aborting the conversion.
            id = Long.parseLong(msg.getExternalMsgId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        clazzAudit.setId(id);
        clazzAudit.setMsgId(msg.getMsgId());
        clazzAudit.setIcon(getNotNullString(jsonObj, "headIcon"));
        clazzAudit.setContent(getNotNullString(jsonObj, "title"));
        // The sender name becomes the title, and the payload's "title" key becomes the content.
        clazzAudit.setTitle(msg.getSendName());
        clazzAudit.setAuditType(msg.getAuditType());
        clazzAudit.setSubject(getNotNullString(jsonObj, "subjectName"));
        clazzAudit.setCreateTime(new Date(msg.getSendTime()));
        clazzAudit.setStatus(msg.getAuditStatus());

        return clazzAudit;
    }

    /**
     * Returns students, then teachers, then parents for one class, each tagged with its UserType.
     * A classId of 0 gives an empty list without reading the JSON, and so does the case where all
     * three arrays are empty.
     */
    public static List<ClazzMember> getClazzMember(final JSONObject jsonObject, long classId) throws JSONException {
        if (classId == 0) {
            return Collections.emptyList();
        }

        JSONArray sArray = jsonObject.getJSONArray("slist");
        JSONArray tArray = jsonObject.getJSONArray("tlist");
        JSONArray pArray = jsonObject.getJSONArray("plist");
        if (Validators.isEmpty(sArray) && Validators.isEmpty(tArray) && Validators.isEmpty(pArray)) {
            return Collections.emptyList();
        }

        List<ClazzMember> resultList = new ArrayList<ClazzMember>();

        // Maps each student's pid to its member so that parents can later find their child through
        // spid. If two students share a pid, both stay in the list but only the later one is kept
        // in the map.
        Map<Long, ClazzMember> sMap = new HashMap<Long, ClazzMember>();

        if (!Validators.isEmpty(sArray)) {
            for (int i = 0; i < sArray.size(); i++) {
                JSONObject obj = sArray.getJSONObject(i);
                if (obj == null) {
                    continue;
                }
                ClazzMember member = new ClazzMember();
                member.setClassId(classId);
                // Only students receive the "fnum" number. Teachers additionally get subject and
                // uid.
                member.setUserType(UserType.STUDENT.getValue());
                member.setNum(obj.getIntValue("fnum"));
                member.setName(getNotNullString(obj, "name"));
                member.setPid(obj.getLongValue("pid"));
                member.setPinyin(getNotNullString(obj, "pinyin"));
                member.setPhone(getNotNullString(obj, "phone"));
                member.setIcon(getNotNullString(obj, "icon"));

                resultList.add(member);
                sMap.put(member.getPid(), member);
            }
        }

        if (!Validators.isEmpty(tArray)) {
            for (int i = 0; i < tArray.size(); i++) {
                JSONObject obj = tArray.getJSONObject(i);
                if (obj == null) {
                    continue;
                }
                ClazzMember member = new ClazzMember();
                member.setClassId(classId);
                member.setUserType(UserType.TEACHER.getValue());
                member.setIcon(getNotNullString(obj, "icon"));
                member.setName(getNotNullString(obj, "name"));
                member.setPid(obj.getLongValue("pid"));
                member.setPinyin(getNotNullString(obj, "pinyin"));
                member.setSubject(getNotNullString(obj, "subject"));
                member.setUid(obj.getLongValue("uid"));
                member.setPhone(getNotNullString(obj, "phone"));

                resultList.add(member);
            }
        }

        if (!Validators.isEmpty(pArray)) {
            for (int i = 0; i < pArray.size(); i++) {
                JSONObject obj = pArray.getJSONObject(i);
                if (obj == null) {
                    continue;
                }
                ClazzMember member = new ClazzMember();
                member.setClassId(classId);
                member.setUserType(UserType.PARENT.getValue());
                member.setPid(obj.getLongValue("pid"));
                member.setRelation(obj.getIntValue("relation"));
                member.setSpid(obj.getLongValue("spid"));
                member.setIcon(getNotNullString(obj, "icon"));

                // The lookup depends on the students having been parsed first. A parent whose spid
                // matches no student keeps an unset name and pinyin.
                ClazzMember temp = sMap.get(member.getSpid());
                int relation = member.getRelation();
                // Any relation code other than father, mother or other is treated as other, so
                // that RelationEnum.valueOf below receives a known value.
                if (relation != RelationEnum.FATHER.getValue() && relation != RelationEnum.MOTHER.getValue()
                        && relation != RelationEnum.OTHER.getValue()) {
                    relation = RelationEnum.OTHER.getValue();
                }
                if (temp != null) {
                    // The display name is the child's name followed by the relation description.
                    // When the child has no name, only the description is used.
                    String relationStr = RelationEnum.valueOf(relation).getDescription();
                    if (!Validators.isEmpty(temp.getName())) {
                        relationStr = temp.getName() + relationStr;
                    }

                    member.setName(relationStr);

                    // The pinyin is the child's pinyin plus a relation suffix, so a father of a
                    // student with pinyin "zhangsan" sorts as "zhangsanbaba", next to the child.
                    // Other relations get "jiazhang".
                    String relationPinYin = "jiazhang";
                    if (relation == RelationEnum.FATHER.getValue()) {
                        relationPinYin = "baba";
                    } else if (relation == RelationEnum.MOTHER.getValue()) {
                        relationPinYin = "mama";
                    }
                    member.setPinyin(temp.getPinyin() + relationPinYin);
                }
                // uid and phone are set whether or not a matching student was found.
                member.setUid(obj.getLongValue("uid"));
                member.setPhone(getNotNullString(obj, "phone"));

                resultList.add(member);
            }
        }

        return resultList;
    }

    /**
     * Maps each non-null entry of "mList" to a ClazzNewMsg in server order. A null argument or an
     * empty array gives an immutable empty list.
     */
    public static List<ClazzNewMsg> getNewMsgList(final JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return Collections.emptyList();
        }

        JSONArray array = jsonObject.getJSONArray("mList");
        if (Validators.isEmpty(array)) {
            return Collections.emptyList();
        }

        List<ClazzNewMsg> msgList = new ArrayList<ClazzNewMsg>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            if (obj == null) {
                continue;

            }
            ClazzNewMsg msg = new ClazzNewMsg();
            msg.setContent(getNotNullString(obj, "content"));
            msg.setFromIcon(getNotNullString(obj, "fromIcon"));
            msg.setFromName(getNotNullString(obj, "fromName"));
            msg.setFromRole(getNotNullString(obj, "fromRole"));
            msg.setId(obj.getLongValue("id"));
            msg.setMid(obj.getLongValue("mid"));
            msg.setMtype(obj.getIntValue("mtype"));
            msg.setPic(getNotNullString(obj, "pic"));
            msg.setTime(obj.getLongValue("time"));
            msg.setType(obj.getIntValue("type"));
            msg.setMsgWord(getNotNullString(obj, "msgWord"));

            msgList.add(msg);
        }

        return msgList;
    }

    /**
     * Syncs the user's content channels and their tags into the local database and always returns
     * null. The stored version lets an unchanged list be skipped. Example: with oldVersion 7 and a
     * response version of 7 nothing is written, while oldVersion 0 always forces a full sync.
     */
    public static Object getChannelList(final JSONObject jsonObject, String userId, int userType, NoticeDB noticeDB,
            long oldVersion) throws JSONException {
        long newVersion = jsonObject.getLongValue("version");
        if (oldVersion != 0 && newVersion == oldVersion) {
            return null;
        }
        // The new version is saved before the list is parsed, so an empty or tagless list still
        // counts as synced at this version.
        noticeDB.setLongValue("channel.list.version", newVersion);

        JSONArray jsonArray = jsonObject.getJSONArray("channelList");
        if (jsonArray == null || jsonArray.size() <= 0) {
            // An empty channel list removes only the user's channel rows. Tag and channel-tag rows
            // are left as they are.
            DBManager.getChannelDao().deleteChannels(userId, userType);
            return null;
        }

        List<ContentChannel> channels = new ArrayList<ContentChannel>();
        List<ContentChannelTag> channelTags = new ArrayList<ContentChannelTag>();
        // Tags are collected in a HashSet, so duplicates across channels collapse according to
        // ContentTag's equals and hashCode. Channel-tag links are kept per channel in a list.
        HashSet<ContentTag> tags = new HashSet<ContentTag>();

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject channelJsonObj = jsonArray.getJSONObject(i);
            JSONArray tagsJSONArray = channelJsonObj.getJSONArray("tagList");
            // Channels with no tags are skipped and are not stored.
            if (tagsJSONArray == null || tagsJSONArray.size() == 0) {
                continue;
            }

            ContentChannel channel = new ContentChannel();
            channel.setOwnerId(userId);
            channel.setUserType(userType);
            channel.setChannelId(channelJsonObj.getLongValue("channelId"));
            channel.setChannelName(getNotNullString(channelJsonObj, "channelName"));
            channel.setDisplayOrder(channelJsonObj.getIntValue("displayOrder"));
            channels.add(channel);

            for (int j = 0; j < tagsJSONArray.size(); j++) {
                JSONObject tagJsonObj = tagsJSONArray.getJSONObject(j);
                ContentTag tag = new ContentTag();
                tag.setOwnerId(userId);
                tag.setUserType(userType);
                tag.setTagCode(getNotNullString(tagJsonObj, "tagCode"));
                tag.setTagValue(getNotNullString(tagJsonObj, "tagValue"));
                tags.add(tag);

                ContentChannelTag channelTag = new ContentChannelTag();
                channelTag.setOwnerId(userId);
                channelTag.setUserType(userType);
                channelTag.setChannelId(channel.getChannelId());
                channelTag.setTagCode(tag.getTagCode());
                channelTags.add(channelTag);
            }
        }

        // Each table is replaced only when something was parsed for it. A channel is only kept
        // together with at least one tag, so the three lists are either all empty or all
        // non-empty. When every channel lacks tags, no rows change.
        if (!Validators.isEmpty(channels)) {
            DBManager.getChannelDao().deleteAndInsertBatch(userId, userType, channels);
        }
        if (!Validators.isEmpty(tags)) {
            DBManager.getTagDao().deleteAndInsertBatch(userId, userType, tags);
        }
        if (!Validators.isEmpty(channelTags)) {
            DBManager.getChannelTagDao().deleteAndInsertBatch(userId, userType, channelTags);
        }

        return null;
    }

    /**
     * Maps "classList" entries to Clazz rows owned by ownerId and userType. Text fields come from
     * getString, so missing keys stay null here rather than "".
     */
    public static List<Clazz> getClazzList(final JSONObject jsonObject, long ownerId, int userType)
            throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("classList");
        if (Validators.isEmpty(jsonArray)) {
            return Collections.emptyList();
        }

        List<Clazz> clazzList = new ArrayList<Clazz>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            if (object == null) {
                continue;
            }

            Clazz clazz = new Clazz();
            clazz.setClassCode(object.getString("ccode"));
            clazz.setClassLogo(object.getString("clogo"));
            clazz.setClassQr(object.getString("cqr"));
            clazz.setClassQrUrl(object.getString("cqrUrl"));
            clazz.setClassId(object.getLongValue("id"));
            clazz.setManagerId(object.getLongValue("ownerId"));
            clazz.setManagerPid(object.getLongValue("ownerPId"));
            clazz.setCreatorId(object.getLongValue("creatorId"));
            clazz.setClassName(object.getString("name"));
            clazz.setPId(object.getLongValue("pid"));
            clazz.setSchoolName(object.getString("schoolName"));
            clazz.setUserType(userType);
            clazz.setOwnerId(ownerId);
            // 列表中越靠前的班级，显示顺序值越大
            clazz.setDisplayOrder(jsonArray.size() - 1 - i);

            clazzList.add(clazz);
        }

        return clazzList;
    }

    /**
     * Maps "mList" entries to ClazzShare rows for one class, user and tab type. The result is
     * empty when the array is empty or when userId or userType is 0.
     */
    public static List<ClazzShare> getCircleItemList(JSONObject jSONObject, long classId, long userId, int userType,
            int tabType) throws JSONException {
        JSONArray jsonArray = jSONObject.getJSONArray("mList");
        if (Validators.isEmpty(jsonArray) || userId == 0 || userType == 0) {
            return Collections.emptyList();
        }

        List<ClazzShare> clazzShareList = new ArrayList<ClazzShare>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            if (object == null) {
                continue;
            }

            ClazzShare clazzShare = new ClazzShare();
            clazzShare.setShareId(object.getLongValue("mid"));
            clazzShare.setClassId(classId);
            clazzShare.setOwnerId(userId);
            clazzShare.setUserType(userType);
            clazzShare.setpId(object.getLongValue("pid"));
            clazzShare.setId(object.getLongValue("id"));
            clazzShare.setTabType(tabType);
            clazzShare.setShareType(object.getIntValue("mtype"));
            clazzShare.setFromId(object.getLongValue("fromId"));
            clazzShare.setFromName(object.getString("fromName"));
            clazzShare.setFromIcon(object.getString("fromIcon"));
            clazzShare.setFromRole(object.getString("fromRole"));
            clazzShare.setCreationTime(object.getLongValue("ctime"));
            // The key is read exactly as "allowComent", as the server payload spells it.
            clazzShare.setAllowComment(object.getIntValue("allowComent"));
            clazzShare.setCommentNum(object.getIntValue("commentNum"));
            clazzShare.setContent(object.getString("content"));
            clazzShare.setIsSign(object.getIntValue("isSign"));
            clazzShare.setIsZan(object.getIntValue("isZan"));
            clazzShare.setPicSize(object.getString("picSize"));
            clazzShare.setPicture(object.getString("pictures"));
            clazzShare.setTitle(object.getString("title"));
            clazzShare.setUnRead(object.getIntValue("unRead"));
            clazzShare.setVoiceSecond(object.getIntValue("voiceSecond"));
            clazzShare.setVoice(object.getString("voices"));
            clazzShare.setZanNum(object.getIntValue("zanNum"));
            clazzShare.setMsgState(object.getIntValue("msgState"));
            clazzShare.setExamNum(object.getIntValue("examNum"));
            clazzShare.setExamTime(object.getLongValue("examTime"));
            // Only expression-type shares carry the performance type, the joined student names and
            // the score. Student names are joined with the "、" separator.
            if (clazzShare.getShareType() == ShareTypeEnum.EXPRESSION.getValue()) {
                clazzShare.setExpressionType(object.getInteger("perforType"));
                String sname = StringUtil.getArray2String(object.getJSONArray("stuList"), "、");
                clazzShare.setStudentNames(sname);
                clazzShare.setScore(object.getString("score"));
            }

            clazzShareList.add(clazzShare);
        }

        return clazzShareList;
    }

    /**
     * Builds a class from a lookup by code. The code is taken from the caller rather than from the
     * JSON. Here the logo key is "cLogo", unlike the "clogo" key read in getClazzList.
     */
    public static Clazz getClazz(JSONObject jsonObject, String classCode) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        Clazz clazz = new Clazz();
        clazz.setClassCode(classCode);
        clazz.setClassId(jsonObject.getLongValue("id"));
        clazz.setClassLogo(jsonObject.getString("cLogo"));
        clazz.setManagerName(jsonObject.getString("mName"));
        clazz.setClassName(jsonObject.getString("name"));
        clazz.setSchoolName(jsonObject.getString("schoolName"));

        return clazz;
    }

    /**
     * Like getClazz, but every field, including the class code and the manager name from "tName",
     * is read from the QR-scan response's keys.
     */
    public static Clazz getQRClazz(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        Clazz clazz = new Clazz();
        clazz.setClassCode(jsonObject.getString("cCode"));
        clazz.setClassId(jsonObject.getLongValue("cId"));
        clazz.setClassLogo(jsonObject.getString("cLogo"));
        clazz.setClassName(jsonObject.getString("cName"));
        clazz.setSchoolName(jsonObject.getString("schoolName"));
        clazz.setManagerName(jsonObject.getString("tName"));

        return clazz;
    }

    /**
     * Builds the locally stored record for a class the logged-in user just created. The class and
     * school names come from the caller's input, and the ids and QR fields come from the response.
     */
    public static Clazz getNewClazz(JSONObject jsonObject, LoginedUser loginedUser, String calssname, String schoolName)
            throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        Clazz clazz = new Clazz();
        // The logged-in user's id serves as owner, manager and creator, because the creating user
        // fills all three roles.
        clazz.setOwnerId(loginedUser.getLdUserId());
        clazz.setClassId(jsonObject.getLongValue("cId"));
        clazz.setPId(jsonObject.getLongValue("pId"));
        clazz.setUserType(loginedUser.getUserType().getValue());
        clazz.setClassName(calssname);
        clazz.setClassCode(jsonObject.getString("cCode"));
        clazz.setClassQr(jsonObject.getString("cqr"));
        clazz.setClassQrUrl(jsonObject.getString("cqrUrl"));
        clazz.setSchoolName(schoolName);
        // The current time in milliseconds is far larger than the 0 to n-1 orders that
        // getClazzList assigns, so a newly created class gets the highest display order.
        clazz.setDisplayOrder(new Date().getTime());
        clazz.setManagerId(loginedUser.getLdUserId());
        clazz.setManagerPid(jsonObject.getLongValue("pId"));
        clazz.setCreatorId(loginedUser.getLdUserId());
        clazz.setMemberPinyin(jsonObject.getString("pinyin"));

        return clazz;
    }

    /**
     * Builds one combined city list and saves it through the city DAO before returning it. Regular
     * cities get type 2 with pinyin, and hot cities get type 1 with only a name. Each city
     * receives a freshly generated id.
     */
    public static List<City> getCityList(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("cList");
        JSONArray hotjsonArray = jsonObject.getJSONArray("hotList");

        // Both arrays are required. If either is empty, nothing is parsed or saved.
        if (Validators.isEmpty(jsonArray) || Validators.isEmpty(hotjsonArray)) {
            return Collections.emptyList();
        }

        List<City> cityList = new ArrayList<City>();

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            if (object == null) {
                continue;
            }

            City c = new City();
            c.setId(UUIDUtils.createId());
            c.setName(object.getString("rname"));
            c.setPinyin(object.getString("pinyin"));
            c.setType(2);
            cityList.add(c);
        }

        for (int i = 0; i < hotjsonArray.size(); i++) {
            // Hot-list entries are read as plain strings, not as objects, and empty names are
            // skipped.
            String hotcity = (String) hotjsonArray.get(i);

            if (Validators.isEmpty(hotcity)) {
                continue;
            }

            City c = new City();
            c.setId(UUIDUtils.createId());
            c.setName(hotcity);
            c.setType(1);
            cityList.add(c);
        }

        DBManager.getCityDao().addCitys(cityList);

        return cityList;
    }

    /**
     * Parses "subjectList" into id/name pairs and passes them to the subject DAO before returning
     * them. An empty array returns early without touching the database.
     */
    public static List<ClazzSubject> getSubjectList(JSONObject jSONObject) throws JSONException {
        JSONArray jsonArray = jSONObject.getJSONArray("subjectList");
        if (Validators.isEmpty(jsonArray)) {
            return Collections.emptyList();
        }

        List<ClazzSubject> subjectList = new ArrayList<ClazzSubject>();

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            if (object == null) {
                continue;
            }

            ClazzSubject subject = new ClazzSubject();
            subject.setId(object.getString("id"));
            subject.setName(object.getString("name"));
            subjectList.add(subject);
        }

        DBManager.getSubjectDao().addSubjects(subjectList);

        return subjectList;
    }

    /**
     * Same mapping pattern as getSubjectList, but the schools are only returned and are not saved.
     * hotLevel comes from getInteger, which yields null when the key is missing.
     */
    public static List<School> getSchoolList(JSONObject jSONObject) throws JSONException {
        JSONArray jsonArray = jSONObject.getJSONArray("sList");
        if (Validators.isEmpty(jsonArray)) {
            return Collections.emptyList();
        }

        List<School> schoolList = new ArrayList<School>();

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            if (object == null) {
                continue;
            }

            School school = new School();
            school.setId(object.getString("id"));
            school.setName(object.getString("schoolName"));
            school.setHotLevel(object.getInteger("hotLevel"));
            schoolList.add(school);
        }

        return schoolList;
    }

    /**
     * Returns a map with the keys isSign, signNames, signNumber, unSignNames, unSignNumber and
     * noticeDetailInfo. The counts are strings, for example "0", and the names are joined by
     * full-width commas.
     */
    public static Map<String, Object> getNoticeDetail(JSONObject jsonObject) throws JSONException {
        LogUtils.debug("getNoticeDetail",jsonObject.toString());
        //签到状态及签到、未签到人员列表
        int isSign = jsonObject.getIntValue("isSign");
        JSONArray signPerson = jsonObject.getJSONArray("signList");
        JSONArray unSignPerson = jsonObject.getJSONArray("unsignList");

        //已签到人员姓名
        StringBuilder signNames = new StringBuilder();
        StringBuilder unSignNames = new StringBuilder();
        if (!Validators.isEmpty(signPerson)) {

            for (int i = 0; i < signPerson.size(); i++) {
                JSONObject object = signPerson.getJSONObject(i);
                if (object == null) {
                    continue;
                }
                // Each name is followed by "，", and the final one is removed afterwards. For
                // example, the names A and B give "A，B". A missing stuName is appended as the text
                // "null".
                signNames.append(object.get("stuName")).append("，");

            }
            if (signNames.length() > 0) {
                signNames.deleteCharAt(signNames.length() - 1);
            }
        }

        //未签到人员姓名
        if (!Validators.isEmpty(unSignPerson)) {

            for (int i = 0; i < unSignPerson.size(); i++) {
                JSONObject object = unSignPerson.getJSONObject(i);
                if (object == null) {
                    continue;
                }
                unSignNames.append(object.get("stuName")).append("，");

            }
            if (unSignNames.length() > 0) {
                unSignNames.deleteCharAt(unSignNames.length() - 1);
            }
        }

        JSONObject object = jsonObject.getJSONObject("info");
        NoticeDetailInfo noticeDetailInfo = new NoticeDetailInfo();
        // When "info" is absent, the map still holds a NoticeDetailInfo with default field values.
        if (object != null) {

            noticeDetailInfo.setContent(object.getString("content"));
            noticeDetailInfo.setCtime(object.getLongValue("ctime"));
            noticeDetailInfo.setFromId(object.getLongValue("fromId"));
            noticeDetailInfo.setFromName(object.getString("fromName"));
            noticeDetailInfo.setIcon(object.getString("icon"));
            noticeDetailInfo.setPicSize(object.getString("picSize"));
            noticeDetailInfo.setPictures(object.getString("pictures"));
            noticeDetailInfo.setRid(object.getLongValue("rid"));
            noticeDetailInfo.setSubject(object.getString("subject"));
            noticeDetailInfo.setVoiceSencond(object.getIntValue("voiceSencond"));
            noticeDetailInfo.setVoices(object.getString("voices"));
        }


        Map<String, Object> signOrUnsignNames = new HashMap<String, Object>();

        signOrUnsignNames.put("isSign", isSign);
        signOrUnsignNames.put("signNames", signNames.toString());
        // The count is the array size, so null elements skipped above while building the names are
        // still counted.
        signOrUnsignNames.put("signNumber", Validators.isEmpty(signPerson) ? "0" : String.valueOf(signPerson.size()));


        signOrUnsignNames.put("unSignNames", unSignNames.toString());
        signOrUnsignNames.put("unSignNumber", Validators.isEmpty(unSignPerson) ? "0" : String.valueOf(unSignPerson.size()));

        signOrUnsignNames.put("noticeDetailInfo", noticeDetailInfo);

        return signOrUnsignNames;
    }

    /**
     * Builds an EleganceDetail from the "info" object, the comments, the praises, the isZan flag
     * and the top-level allowComment flag. The info object is filled only when "info" is present.
     */
    public static EleganceDetail getEleganceDetail(JSONObject jsonObject) throws JSONException {

        JSONArray commentList = jsonObject.getJSONArray("commentList");
        JSONArray praiseList = jsonObject.getJSONArray("zanList");
        EleganceDetailInfo eleganceDetailInfo = new EleganceDetailInfo();
        JSONObject object = jsonObject.getJSONObject("info");
        int allowComment = jsonObject.getIntValue("allowComment");
        if (object != null) {

            eleganceDetailInfo.setContent(object.getString("content"));
            eleganceDetailInfo.setCtime(object.getLongValue("ctime"));
            eleganceDetailInfo.setFromId(object.getLongValue("fromId"));
            eleganceDetailInfo.setFromName(object.getString("fromName"));
            eleganceDetailInfo.setIcon(object.getString("icon"));
            eleganceDetailInfo.setPicSize(object.getString("picSize"));
            eleganceDetailInfo.setPictures(object.getString("pictures"));
            eleganceDetailInfo.setRid(object.getLongValue("rid"));
            eleganceDetailInfo.setSubject(object.getString("subject"));

        }

        LogUtils.debug("CommentList",String.valueOf(commentList));
        LogUtils.debug("praiseList",String.valueOf(praiseList));
        int isZan = jsonObject.getIntValue("isZan");
        EleganceDetail eleganceDetail = new EleganceDetail() ;
        // When both lists are empty, the result holds immutable empty lists and has the same shape
        // as the other branch.
        if (Validators.isEmpty(commentList) && Validators.isEmpty(praiseList)) {

            eleganceDetail.setAllowComment(allowComment);
            eleganceDetail.setCommentList(Collections.<Comment>emptyList());
            eleganceDetail.setPraiseList(Collections.<Praise>emptyList());
            eleganceDetail.setEleganceDetailInfo(eleganceDetailInfo);
            eleganceDetail.setIsZan(isZan);
        } else {
                // Each comment keeps its author (pid, pname, ptype) and its reply target (toPid,
                // toPtype). Unlike other loops in this class, null elements are not skipped here.
                List<Comment> comments = new ArrayList<Comment>() ;
                if (!Validators.isEmpty(commentList)) {

                    for (int i = 0; i < commentList.size(); i++) {

                        Comment comment = new Comment();
                        JSONObject commentObject = commentList.getJSONObject(i);
                        comment.setContent(commentObject.getString("content"));
                        comment.setId(commentObject.getLongValue("id"));
                        comment.setpId(commentObject.getLongValue("pid"));
                        comment.setPname(commentObject.getString("pname"));
                        comment.setPtype(commentObject.getIntValue("ptype"));
                        comment.setTopid(commentObject.getLongValue("toPid"));
                        comment.setToptype(commentObject.getIntValue("toPtype"));

                        comments.add(comment);
                    }
                }else{

                    // One list may be empty while the other is not, so each list falls back to an
                    // immutable empty list on its own.
                    comments = Collections.emptyList();
                }

                List<Praise> praises = new ArrayList<Praise>();
                if (!Validators.isEmpty(praiseList)) {

                    for (int i = 0; i < praiseList.size(); i++) {

                        Praise praise = new Praise();
                        JSONObject praiseObject = praiseList.getJSONObject(i);
                        praise.setPid(praiseObject.getLongValue("pid"));
                        praise.setPtype(praiseObject.getIntValue("ptype"));
                        
                        praises.add(praise);
                    }
                }else{

                    praises = Collections.emptyList();
                }
                eleganceDetail.setIsZan(isZan);
                eleganceDetail.setCommentList(comments);
                eleganceDetail.setPraiseList(praises);
                eleganceDetail.setEleganceDetailInfo(eleganceDetailInfo);
                eleganceDetail.setAllowComment(allowComment);
            }

        return eleganceDetail;
    }
}
