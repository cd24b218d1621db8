/*
 * Represents one resource folder row of the content_tag table: a code and its description for an
 * owner and login type. Equality and hashing use only the code, so instances act as one key per
 * code in sets and maps, whatever their owner.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 文件夹 ：content_tag
 */
public class ContentTag implements Serializable {

	/** 表名称 */
	public static final String TABLE_NAME = "content_tag";
	/** 拥有者id(用户id或家长id) */
	public static final String OWNER_ID = "owner_id";
	/** 登录类型(UserType) */
	public static final String USER_TYPE = "user_type";
	/** 资源code(os_\sub_\ca) */
	public static final String TAG_CODE = "tag_code";
	/** 资源描述 */
	public static final String TAG_VALUE = "tag_value";

	/**
	 * Writes all four columns. The tag code format noted in the comments is not checked here.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(OWNER_ID, ownerId);
		values.put(USER_TYPE, userType);
		values.put(TAG_CODE, tagCode);
		values.put(TAG_VALUE, tagValue);
		return values;
	}

	/** 拥有者id(用户id或家长id) */
	private String ownerId;
	/** 登录类型(UserType) */
	private int userType;
	/** 资源code(os_\sub_\ca_) */
	private String tagCode;
	/** 资源描述 */
	private String tagValue;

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

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	public String getTagValue() {
		return tagValue;
	}

	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}

	/**
	 * Uses only tagCode, matching equals, so two equal tags always share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With prime 31 and a start of 1, the result is 31 + tagCode.hashCode(), or exactly 31
		// when tagCode is null.
		result = prime * result + ((tagCode == null) ? 0 : tagCode.hashCode());
		return result;
	}

	/**
	 * Two tags with the same code but different owners or user types count as equal. In a HashSet
	 * or as map keys, they collapse into one entry.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// plain ContentTag.
		if (getClass() != obj.getClass())
			return false;
		ContentTag other = (ContentTag) obj;
		// Two null codes count as equal. A null code and a non-null code do not.
		if (tagCode == null) {
			if (other.tagCode != null)
				return false;
		} else if (!tagCode.equals(other.tagCode))
			return false;
		return true;
	}

}
