/*
 * Holds one content channel owned by a user and converts it into ContentValues for the
 * content_channel table. The channel code arrives as text through its setter and is parsed to an
 * int. toContentValues then writes all six fields under the matching column constants. Unlike
 * ChatCategory and ContentMsg, nothing passes through JsonUtils, so String fields go in exactly as
 * set.
 */
package com.selmelia.jyt.sdk.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class ContentChannel implements Serializable {

	/**
	 * Fixed serialization version. Changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = -8119096380320808115L;
	public static final String TABLE_NAME = "content_channel";

	/**
	 * These keys are used verbatim as ContentValues keys, so each value names the column its field
	 * is written to.
	 */
	public static final String OWNER_ID = "owner_id";
	public static final String CHANNEL_ID = "channel_id";
	public static final String CHANNEL_CODE = "channel_code";
	public static final String CHANNEL_NAME = "channel_name";
	public static final String CHANNEL_ICON = "channel_icon";
	public static final String DISPLAY_ORDER = "display_order";

	// 所属用户
	private String ownerId;
	// 渠道ID
	private long channelId;
	// 渠道编码
	private int channelCode;
	// 渠道名称
	private String channelName;
	//渠道logo
	private String channelIcon;
	// 显示顺序
	private int displayOrder;

	/**
	 * Each call returns a new ContentValues. channelId goes in as a long, and channelCode and
	 * displayOrder go in as ints, matching the field types.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(OWNER_ID, ownerId);
		contentValues.put(CHANNEL_ID, channelId);
		contentValues.put(CHANNEL_CODE, channelCode);
		contentValues.put(CHANNEL_NAME, channelName);
		contentValues.put(CHANNEL_ICON, channelIcon);
		contentValues.put(DISPLAY_ORDER, displayOrder);
		return contentValues;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public int getChannelCode() {
		return channelCode;
	}

	/**
	 * Takes the code as text, even though the getter returns an int, and parses it as a base-10
	 * int. For example, "12" becomes 12. Any failure, such as null, "abc" or "3000000000" (above
	 * Integer.MAX_VALUE), is caught and its stack trace printed. The code then becomes 0 rather
	 * than keeping its earlier value.
	 */
	public void setChannelCode(String channelCode) {
		int channel = 0;
		try {
			channel = Integer.parseInt(channelCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.channelCode = channel;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelIcon() {
		return channelIcon;
	}

	public void setChannelIcon(String channelIcon) {
		this.channelIcon = channelIcon;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

}
