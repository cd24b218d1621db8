/*
 * Represents one row of the content_msg_tag table, which links a content message id to a resource
 * folder code.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * content_msg_tag:内容消息资源文件夹关系表
 */
public class ContentMsgTag implements Serializable {

	/** 表名称 */
	public static final String TABLE_NAME = "content_msg_tag";
	/** 消息id */
	public static final String MSG_ID = "msg_id";
	/** 资源文件夹 */
	public static final String TAG_CODE = "tag_code";

	/**
	 * Writes both columns. Both are Strings and neither is checked, so either may be stored as
	 * null.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(MSG_ID, msgId);
		values.put(TAG_CODE, tagCode);
		return values;
	}

	/** 消息id */
	private String msgId;
	/** 资源文件夹 */
	private String tagCode;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

}
