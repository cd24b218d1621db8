/*
 * Represents one row of the content_channel_tag table, which links a channel to a resource folder
 * code for a given owner and login type. toContentValues turns it into a column map for that
 * table.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * content_channel_tag:内容频道资源文件夹关系表
 */
public class ContentChannelTag implements Serializable {

	/** 表名称 */
	public static final String TABLE_NAME = "content_channel_tag";
	/** 拥有者id(用户id或家长id) */
	public static final String OWNER_ID = "owner_id";
	/** 登录类型(UserType) */
	public static final String USER_TYPE = "user_type";
	/** 频道ID */
	public static final String CHANNEL_ID = "channel_id";
	/** 资源文件夹 */
	public static final String TAG_CODE = "tag_code";

	/**
	 * Writes all four columns. A null ownerId or tagCode is stored as null, and an unset channelId
	 * or userType as 0. Nothing here checks that channelId or tagCode match an existing channel or
	 * tag row.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(OWNER_ID, ownerId);
		values.put(USER_TYPE, userType);
		values.put(CHANNEL_ID, channelId);
		values.put(TAG_CODE, tagCode);
		return values;
	}

	/** 拥有者id(用户id或家长id) */
	private String ownerId;
	/** 登录类型(UserType) */
	private int userType;
	/** 频道ID */
	private long channelId;
	/** 资源文件夹 */
	private String tagCode;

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

	public long getChannelId() {
		return channelId;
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
