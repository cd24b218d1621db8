/*
 * Represents one row of the content_msg table: a content message with its sender, its target, its
 * send time, its review state and an extension JSON string kept as text. toContentValues turns the
 * fields into a column map for that table. The class also carries four int codes for review
 * states. UNAUDIT and REFUSED both equal 0, and PASSED and AUDITED both equal 1.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * content_msg:内容消息表
 */
public class ContentMsg implements Serializable {

	/** 未审核 */
	public static final int UNAUDIT = 0;
	/** 通过 */
	public static final int PASSED = 1;
	/** 未通过 */
	public static final int REFUSED = 0;
	/** 已提交 */
	public static final int AUDITED = 1;
	
	/** 表名称 */
	public static final String TABLE_NAME = "content_msg";
	/** 拥有者id(用户id或家长id) */
	public static final String OWNER_ID = "owner_id";
	/** 登录类型(UserType) */
	public static final String USER_TYPE = "user_type";
	/** 消息id */
	public static final String MSG_ID = "msg_id";
	/** 外部消息id */
	public static final String EXTERNAL_MSG_ID = "external_msg_id";
	/** 发送对象id(学校id或用户id) */
	public static final String SEND_OBJ_ID = "send_obj_id";
	/** 发送对象类型(SendObjType) */
	public static final String SEND_OBJ_TYPE = "send_obj_type";
	/** 发送人名称 */
	public static final String SEND_NAME = "send_name";
	/** 发送时间 */
	public static final String SEND_TIME = "send_time";
	/** 审核类型 */
	public static final String AUDIT_TYPE = "audit_type";
	/** 审核状态(删除,未通过,未审核,已审核) */
	public static final String AUDIT_STATUS = "audit_status";
	/** json扩展数据 */
	public static final String EXT_JSON = "ext_json";

	/**
	 * Writes all eleven columns. extJson is stored as the raw string, with no parsing or
	 * validation. sendTime is a raw long. An unset auditStatus writes 0, which is the same value
	 * as UNAUDIT and REFUSED.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(OWNER_ID, ownerId);
		values.put(USER_TYPE, userType);
		values.put(MSG_ID, msgId);
		values.put(EXTERNAL_MSG_ID, externalMsgId);
		values.put(SEND_OBJ_ID, sendObjId);
		values.put(SEND_OBJ_TYPE, sendObjType);
		values.put(SEND_NAME, sendName);
		values.put(SEND_TIME, sendTime);
		values.put(AUDIT_TYPE, auditType);
		values.put(AUDIT_STATUS, auditStatus);
		values.put(EXT_JSON, extJson);
		return values;
	}

	/** 拥有者id(用户id或家长id) */
	private String ownerId;
	/** 登录类型(UserType) */
	private int userType;
	/** 消息id */
	private String msgId;
	/** 外部消息id */
	private String externalMsgId;
	/** 发送对象id(学校id或用户id) */
	private String sendObjId;
	/** 发送对象类型(SendObjType) */
	private int sendObjType;
	/** 发送人名称 */
	private String sendName;
	/** 发送时间 */
	private long sendTime;
	/** 审核类型 */
	private int auditType;
	/** 审核状态(删除,未通过,未审核,已审核) */
	private int auditStatus;
	/** json扩展数据 */
	private String extJson;

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * msgId and externalMsgId are both Strings and are stored separately. Nothing here ties one to
	 * the other.
	 */
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getExternalMsgId() {
		return externalMsgId;
	}

	public void setExternalMsgId(String externalMsgId) {
		this.externalMsgId = externalMsgId;
	}

	/**
	 * sendObjId is read together with sendObjType. Per its column comment, sendObjType says
	 * whether the id belongs to a school or a user.
	 */
	public String getSendObjId() {
		return sendObjId;
	}

	public void setSendObjId(String sendObjId) {
		this.sendObjId = sendObjId;
	}

	public int getSendObjType() {
		return sendObjType;
	}

	public void setSendObjType(int sendObjType) {
		this.sendObjType = sendObjType;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getAuditType() {
		return auditType;
	}

	public void setAuditType(int auditType) {
		this.auditType = auditType;
	}

	/**
	 * Returns the raw int. Comparing it against the class constants is left to callers.
	 */
	public int getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

	public String getExtJson() {
		return extJson;
	}

	public void setExtJson(String extJson) {
		this.extJson = extJson;
	}

}
