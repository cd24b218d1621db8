/*
 * Holds one chat-list row for a user and turns it into Android ContentValues for the chat_category
 * table. Callers fill the fields through setters and then call toContentValues, which writes all
 * twelve fields under the column-name constants declared here. String fields pass through
 * JsonUtils.getStringValue first, while int and long fields are put directly. Instances are
 * Serializable, so a whole row object can be serialized.
 */
package com.selmelia.jyt.sdk.entity;

import android.content.ContentValues;

import com.selmelia.jyt.tool.utils.JsonUtils;

import java.io.Serializable;

public class ChatCategory implements Serializable {

	/**
	 * Table name paired with the column keys below. toContentValues uses those keys verbatim, so
	 * changing a key's text changes the column that gets written.
	 */
	public static final String TABLE_NAME = "chat_category";

	/**
	 * 主键
	 */
	public static final String ID = "id";
	/**
	 * 所属用户
	 */
	public static final String JYT_ID = "jyt_id";
	/**
	 * 渠道号
	 */
	public static final String CHANNEL_CODE = "channel_code";
	/**
	 * 标签号
	 */
	public static final String TAG_CODE = "tag_code";
	/**
	 * 头像
	 */
	public static final String AVATAR = "avatar";
	/**
	 * 标题
	 */
	public static final String TITLE = "title";
	/**
	 * 聊天记录
	 */
	public static final String CONTENT = "content";
	/**
	 * 发送时间
	 */
	public static final String CREATION_TIME = "creation_time";
	/**
	 * 发送状态
	 */
	public static final String SEND_STATUS = "send_status";
	/**
	 * 发送中
	 */
	public static final int SENDING = 1;
	/**
	 * 发送成功
	 */
	public static final int SEND_SUCCESS = 0;
	/**
	 * 发送失败
	 */
	public static final int SEND_FAILURE = 2;
	/**
	 * 未读数
	 */
	public static final String UNREAD_NUM = "unread_num";
	/**
	 * 未读状态
	 */
	public static final String UNREAD_STATE = "unread_state";
	/**
	 * 置顶时间
	 */
	public static final String TOP_TIME = "top_time";

	/**
	 * 主键
	 */
	private String id;
	/**
	 * 所属用户 string
	 */
	private String jytId;
	/**
	 * 渠道号
	 */
	private int channelCode;
	/**
	 * 标签号
	 */
	private String tagCode;
	/**
	 * 头像 string
	 */
	private String avatar;
	/**
	 * 标题
	 */
	private String name;
	/**
	 * 聊天记录 string
	 */
	private String content;
	/**
	 * 时间
	 */
	private long time;
	/**
	 * 置顶时间
	 */
	private long topTime;
	/**
	 * 未读数 int
	 */
	private int unReadNum;
	/**
	 * 未读状态 int
	 */
	private int unReadStatus;
	/**
	 * 发送状态
	 */
	private int sendStatus;

	/**
	 * Builds a new ContentValues on each call, so the caller can change the result without
	 * touching this object's fields.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		// String fields go through JsonUtils.getStringValue before being put; the int and long
		// fields below are stored exactly as held.
		contentValues.put(JYT_ID, JsonUtils.getStringValue(jytId));
		contentValues.put(ID, JsonUtils.getStringValue(id));
		contentValues.put(CHANNEL_CODE, channelCode);
		contentValues.put(TAG_CODE, JsonUtils.getStringValue(tagCode));
		contentValues.put(AVATAR, JsonUtils.getStringValue(avatar));
		// The name field is written to the title column. The field and column names differ here,
		// so anything reading this table finds the name under title.
		contentValues.put(TITLE, JsonUtils.getStringValue(name));
		contentValues.put(CONTENT, JsonUtils.getStringValue(content));
		// time is written to the creation_time column as a raw long, with no conversion or
		// formatting.
		contentValues.put(CREATION_TIME, time);
		// sendStatus is written as held, with SENDING = 1, SEND_SUCCESS = 0 and SEND_FAILURE = 2.
		// An object whose status was never set writes 0, which reads as SEND_SUCCESS.
		contentValues.put(SEND_STATUS, sendStatus);
		contentValues.put(UNREAD_NUM, unReadNum);
		contentValues.put(UNREAD_STATE, unReadStatus);
		// topTime is also a raw long, and it writes 0 when never set.
		contentValues.put(TOP_TIME, topTime);
		return contentValues;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJytId() {
		return jytId;
	}

	public void setJytId(String jytId) {
		this.jytId = jytId;
	}

	public int getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(int channelCode) {
		this.channelCode = channelCode;
	}

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTopTime() {
		return topTime;
	}

	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}

	public int getUnReadNum() {
		return unReadNum;
	}

	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}

	public int getUnReadStatus() {
		return unReadStatus;
	}

	public void setUnReadStatus(int unReadStatus) {
		this.unReadStatus = unReadStatus;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

}
