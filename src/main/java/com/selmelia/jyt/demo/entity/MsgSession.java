/*
 * Holds one message session for the list screen and can be Java-serialized. Column-name constants
 * tie its stored fields to the msg_session table. toContentValues() turns the stored subset into a
 * row for insert or update. The type, icon and title fields are only set and read in memory.
 */
package com.selmelia.jyt.demo.entity;

import android.content.ContentValues;

import com.selmelia.jyt.tool.utils.DateUtils;
import com.selmelia.jyt.tool.utils.JsonUtils;

import java.io.Serializable;
import java.util.Date;

public class MsgSession implements Serializable {
    /**
     * The table and column names, used as keys in toContentValues(). Renaming one changes which
     * column is written.
     */
    public static final String TABLE_NAME = "msg_session";
    public static final String OWNER_ID = "owner_id";
    public static final String SESSION_ID = "session_id";
    public static final String CONTENT = "content";
    public static final String MODIFY_TIME = "modify_time";
    public static final String UNREAD_STATE = "unread_state";
    public static final String UNREAD_NUM = "unread_num";

    /**
     * Fixed so that serialized instances stay readable as long as the class stays compatible.
     */
    private static final long serialVersionUID = 3164885472097853493L;

    private String ownerId;
    private long sessionId;
    private int sessionType;
    private String icon;
    private String title;
    private String content;
    private Date modifyTime;
    private int unreadState;// 0-无，1-有
    private int unreadNum;


    /**
     * Leaves sessionType at 0, icon and title null, and unreadState 0. In the adapter, type 0
     * falls to the default branch and shows the upgrade notice.
     */
    public MsgSession(String ownerId, long sessionId, String content, Date modifyTime, int unreadNum) {
        this.ownerId = ownerId;
        this.sessionId = sessionId;
        this.content = content;
        this.modifyTime = modifyTime;
        this.unreadNum = unreadNum;
    }

    public MsgSession() {

    }


    /**
     * Writes six columns. The content is passed through JsonUtils.getStringValue and the time
     * through DateUtils.date2String, and sessionType, icon and title are never written. A session
     * loaded back from these columns alone would therefore have type 0.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(OWNER_ID, ownerId);
        cv.put(SESSION_ID, sessionId);
        cv.put(CONTENT, JsonUtils.getStringValue(content));
        cv.put(MODIFY_TIME, DateUtils.date2String(modifyTime));
        cv.put(UNREAD_STATE, unreadState);
        cv.put(UNREAD_NUM, unreadNum);
        return cv;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getUnreadState() {
        return unreadState;
    }

    public void setUnreadState(int unreadState) {
        this.unreadState = unreadState;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
