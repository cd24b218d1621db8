/*
 * Holds one message-tag link and writes it as ContentValues. MsgTagDao reads owner_id, msg_id and
 * tag_code back from these values to delete duplicates, so these key names must stay in step with
 * that DAO.
 */
package com.selmelia.jyt.sdk.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * Row model for the content_msg_tag table: the tag codes of a message.
 */
public class ContentMsgTag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ownerId;
	private String msgId;
	private String tagCode;

	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("owner_id", ownerId);
		contentValues.put("msg_id", msgId);
		contentValues.put("tag_code", tagCode);
		return contentValues;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}
}
