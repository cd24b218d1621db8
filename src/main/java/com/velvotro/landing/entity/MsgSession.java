/*
 * Represents one row of the msg_session table, which per its class note backs the home-page
 * message list. Each row is one conversation with its icon, title, latest text, times and unread
 * counts. Instances come either from the five-argument constructor, which sets the keys and the
 * modify time, or from the empty one plus setters. toContentValues maps the fields onto the
 * columns, formatting modifyTime to a string through DateUtils while topTime stays a raw long.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

import com.velvotro.landing.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 会话表 ：msg_session（用于首页消息列表的显示）
 */
public class MsgSession implements Serializable {

	/** 表名称 */
	public static final String TABLE_NAME = "msg_session";
	/** 拥有者id(用户id或家长id) */
	public static final String OWNER_ID = "owner_id";
	/** 登录类型(UserType) */
	public static final String USER_TYPE = "user_type";
	/** 会话id */
	public static final String SESSION_ID = "session_id";
	/** 会话类型 */
	public static final String SESSION_TYPE = "session_type";
	/** 消息类型(MsgType) */
	public static final String MSG_TYPE = "msg_type";
	/** 头像 */
	public static final String ICON = "icon";
	/** 标题 */
	public static final String TITLE = "title";
	/** 正文 */
	public static final String CONTENT = "content";
	/** 修改时间 */
	public static final String MODIFY_TIME = "modify_time";
	/** 置顶时间 */
	public static final String TOP_TIME = "top_time";
	/** 未读状态(UnreadState) */
	public static final String UNREAD_STATE = "unread_state";
	/** 未读条数 */
	public static final String UNREAD_NUM = "unread_num";

	/**
	 * Writes all twelve columns. MSG_TYPE is put last even though its constant is declared fifth,
	 * which does not matter for a keyed map. Primitives that were never set, such as unreadNum or
	 * topTime, are written as 0.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(OWNER_ID, ownerId);
		values.put(USER_TYPE, userType);
		values.put(SESSION_ID, sessionId);
		values.put(SESSION_TYPE, sessionType);
		values.put(ICON, icon);
		values.put(TITLE, title);
		values.put(CONTENT, content);
		// modifyTime is the only Date field, so it goes in as whatever string
		// DateUtils.date2String produces. Its behaviour for a null Date depends on that method, so
		// set modifyTime, as the five-argument constructor does, before building the row.
		values.put(MODIFY_TIME, DateUtils.date2String(modifyTime));
		// topTime stays a long, unlike modifyTime, so the two times are stored in different forms.
		values.put(TOP_TIME, topTime);
		values.put(UNREAD_STATE, unreadState);
		values.put(UNREAD_NUM, unreadNum);
		values.put(MSG_TYPE, msgType);
		return values;
	}

	/**
	 * The parameter order is sessionType then sessionId, while the columns list session_id first.
	 * Two int arguments passed in the wrong order still compile, since an int widens to the long
	 * sessionId. msgType, icon, title, content, topTime and both unread fields keep their
	 * defaults.
	 */
	public MsgSession(long ownerId, int userType, int sessionType,
			long sessionId, Date modifyTime) {
		super();
		this.ownerId = ownerId;
		this.userType = userType;
		this.sessionType = sessionType;
		this.sessionId = sessionId;
		this.modifyTime = modifyTime;
	}

	/**
	 * Leaves modifyTime null until setModifyTime is called.
	 */
	public MsgSession() {
		super();
	}



	/** 拥有者id(用户id或家长id) */
	private long ownerId;
	/** 登录类型(UserType) */
	private int userType;
	/** 会话id */
	private long sessionId;
	/** 会话类型 */
	private int sessionType;
	/** 消息类型(MsgType) */
	private int msgType;
	/** 头像 */
	private String icon;
	/** 标题 */
	private String title;
	/** 正文 */
	private String content;
	/** 修改时间 */
	private Date modifyTime;
	/** 置顶时间 */
	private long topTime;
	/** 未读状态(UnreadState) */
	private int unreadState;
	/** 未读条数 */
	private int unreadNum;

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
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

	/**
	 * Returns the stored Date object itself, and the setter keeps the caller's object. Changing
	 * that Date afterwards changes this session's modify time.
	 */
	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public long getTopTime() {
		return topTime;
	}

	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}

	public int getUnreadState() {
		return unreadState;
	}

	public void setUnreadState(int unreadState) {
		this.unreadState = unreadState;
	}

	/**
	 * unreadNum and unreadState are independent fields. Nothing here keeps the count and the state
	 * in step.
	 */
	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

}
