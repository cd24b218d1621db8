/*
 * Represents one message for a user and flattens it into ContentValues for the content_msg table.
 * Setters fill the fields, and toContentValues writes fourteen of them under the column constants.
 * Each String passes through JsonUtils.getStringValue, while the ints and the long send time go in
 * directly. The int constants UNAUDIT/AUDITED and REFUSED/PASSED name audit values, and both pairs
 * use 0 and 1. The tagList field has no column and is carried only on the object.
 */
package com.selmelia.jyt.sdk.entity;

import android.content.ContentValues;

import com.selmelia.jyt.tool.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 消息实例
 * 
 */
public class ContentMsg implements Serializable {

	/**
	 * Fixed serialization version. Changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 8693088690348406920L;

	/**
	 * Table name for the rows produced by toContentValues, whose keys are the column constants
	 * below.
	 */
	public static final String TABLE_NAME = "content_msg";

	/**
	 * 所属用户
	 */
	public static final String OWNER_ID = "owner_id";
	/**
	 * 消息ID
	 */
	public static final String MSG_ID = "msg_id";
	/**
	 * 外部消息ID
	 */
	public static final String EXTERNAL_MSG_ID = "external_msg_id";
	/**
	 * 发送者对象ID
	 */
	public static final String SEND_OBJ_ID = "send_obj_id";
	/**
	 * 发送者对象类型：0表示系统，1表示学校，2表示老师，3表示学生，4表示家长
	 */
	public static final String SEND_OBJ_TYPE = "send_obj_type";
	/**
	 * 接收消息的对象ID，如果是学生消息，则接收者为其家长；如果是老师消息，则接收者为班长
	 */
	public static final String RECEIVE_ID = "receive_id";
	/**
	 * 发消息对象名称
	 */
	public static final String SEND_NAME = "send_name";
	/**
	 * 发送时间
	 */
	public static final String SEND_TIME = "send_time";
	/**
	 * 未审核
	 */
	public static final int UNAUDIT = 0;
	/**
	 * 已审核
	 */
	public static final int AUDITED = 1;
	/**
	 * 审核类型：0表示系统，1表示人工
	 */
	public static final String AUDIT_TYPE = "audit_type";
	/**
	 * 审核状态：0表示未审核，1表示已审核
	 */
	public static final String AUDIT_STATUS = "audit_status";
	/**
	 * 审核不通过
	 */
	public static final int REFUSED = 0;
	/**
	 * 审核通过
	 */
	public static final int PASSED = 1;
	/**
	 * 会话ID
	 */
	public static final String CHAT_ID = "chat_id";
	/**
	 * 消息流向 0表示入站，1表示出站
	 */
	public static final String IS_OUT = "is_out";
	/**
	 * 关键字标签
	 */
	private List<String> tagList;
	/**
	 * 消息选项集合
	 */
	public static final String EXT_JSON = "ext_json";
	/**
	 * 消息类型：0-画中画
	 */
	public static final String CHAT_TYPE = "chat_type";

	/**
	 * 所属用户
	 */
	private String ownerId;
	/**
	 * 消息ID
	 */
	private String msgId;
	/**
	 * 外部消息ID
	 */
	private String externalMsgId;
	/**
	 * 发送者对象ID
	 */
	private String sendObjId;
	/**
	 * 发送者对象类型：0表示系统，1表示学校，2表示老师，3表示学生，4表示家长
	 */
	private int sendObjType;
	/**
	 * 接收消息的对象ID，如果是学生消息，则接收者为其家长；如果是老师消息，则接收者为班长
	 */
	private String receiveId;
	/**
	 * 发消息对象名称
	 */
	private String sendName;
	/**
	 * 发送时间
	 */
	private long sendTime;
	/**
	 * 审核类型：0表示系统，1表示人工
	 */
	private int auditType;
	/**
	 * 审核状态：0表示未审核，1表示已审核
	 */
	private int auditStatus;
	/**
	 * 会话ID
	 */
	private String chatId;
	/**
	 * 消息流向 0表示入站，1表示出站
	 */
	private int isOut;
	/**
	 * 消息选项集合
	 */
	private String extJson;
	/**
	 * 消息类型：0-画中画
	 */
	private int chatType;

	/**
	 * 转换数据库对象
	 * 
	 * @return
	 */
	public ContentValues toContentValues() {
		// Creates a new ContentValues per call. The order of the puts does not affect the stored
		// row.
		ContentValues contentValues = new ContentValues();
		contentValues.put(OWNER_ID, JsonUtils.getStringValue(ownerId));
		contentValues.put(MSG_ID, JsonUtils.getStringValue(msgId));
		contentValues.put(EXTERNAL_MSG_ID, JsonUtils.getStringValue(externalMsgId));
		contentValues.put(SEND_OBJ_ID, JsonUtils.getStringValue(sendObjId));
		// sendObjType stays a plain int code, 0 for system through 4 for parent per its field
		// comment. Nothing here checks the range, so any int is written.
		contentValues.put(SEND_OBJ_TYPE, sendObjType);
		contentValues.put(RECEIVE_ID, JsonUtils.getStringValue(receiveId));
		contentValues.put(SEND_NAME, JsonUtils.getStringValue(sendName));
		contentValues.put(SEND_TIME, sendTime);
		contentValues.put(AUDIT_TYPE, auditType);
		// auditStatus is written as given. Because UNAUDIT is 0 and an unset int is 0, a message
		// whose status was never set is stored as unaudited.
		contentValues.put(AUDIT_STATUS, auditStatus);
		contentValues.put(CHAT_ID, JsonUtils.getStringValue(chatId));
		// isOut is an int flag, 0 for inbound and 1 for outbound per its field comment, so an
		// object where it was never set writes inbound.
		contentValues.put(IS_OUT, isOut);
		// extJson is stored as a single text value, and this class never parses or validates it.
		contentValues.put(EXT_JSON, JsonUtils.getStringValue(extJson));
		// chatType writes 0 when never set, which per its field comment is the picture-in-picture
		// type.
		contentValues.put(CHAT_TYPE, chatType);
		return contentValues;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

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

	public String getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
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

	public int getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public int getIsOut() {
		return isOut;
	}

	public void setIsOut(int isOut) {
		this.isOut = isOut;
	}

	public String getExtJson() {
		return extJson;
	}

	public void setExtJson(String extJson) {
		this.extJson = extJson;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	/**
	 * tagList is not written by toContentValues, so tags set here never reach the content_msg
	 * table through this class.
	 */
	public List<String> getTagList() {
		return tagList;
	}

	public void setTagList(List<String> tagList) {
		this.tagList = tagList;
	}

}
