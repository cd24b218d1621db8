/*
 * Represents one row of the content_channel table: a channel for an owner and login type, with its
 * name and display position. Fields are set through setters and turned into a column map by
 * toContentValues for writing to that table.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * content_channel:内容频道表
 */
public class ContentChannel implements Serializable {

	/** 表名称 */
	public static final String TABLE_NAME = "content_channel";
	/** 拥有者id(用户id或家长id) */
	public static final String OWNER_ID = "owner_id";
	/** 登录类型(UserType) */
	public static final String USER_TYPE = "user_type";
	/** 频道ID */
	public static final String CHANNEL_ID = "channel_id";
	/** 频道名称 */
	public static final String CHANNEL_NAME = "channel_name";
	/** 显示顺序 */
	public static final String DISPLAY_ORDER = "display_order";

	/**
	 * Writes all five columns. userType, channelId and displayOrder are primitives, so unset ones
	 * go in as 0. A null ownerId or channelName is stored as null. displayOrder is stored as
	 * given, with no check for duplicate positions.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(OWNER_ID, ownerId);
		values.put(USER_TYPE, userType);
		values.put(CHANNEL_ID, channelId);
		values.put(CHANNEL_NAME, channelName);
		values.put(DISPLAY_ORDER, displayOrder);
		return values;
	}

	/** 拥有者id(用户id或家长id) */
	private String ownerId;
	/** 登录类型(UserType) */
	private int userType;
	/** 频道ID */
	private long channelId;
	/** 频道名称 */
	private String channelName;
	/** 显示顺序 */
	private int displayOrder;

	/**
	 * ownerId is a String here, while ClazzShare and MsgSession keep the owner as a long.
	 */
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

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

}
