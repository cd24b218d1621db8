/*
 * Holds one content_channel_tag row and turns it into ContentValues whose keys are the table's
 * column names.
 */
package com.selmelia.jyt.sdk.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * Row model for the content_channel_tag table: which tag codes belong to a channel.
 */
public class ContentChannelTag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ownerId;
	private long channelId;
	private String tagCode;

	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("owner_id", ownerId);
		// channelId is a primitive, so an unset value is written as 0 rather than null.
		contentValues.put("channel_id", channelId);
		contentValues.put("tag_code", tagCode);
		return contentValues;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}
}
