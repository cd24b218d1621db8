/*
 * Holds one group member row. Its getters supply the name, pinyin and icon that readers such as
 * GroupMemberIconAdapter display, and toContentValues gives the values for inserting the member
 * into jyt_group_member.
 */
package com.selmelia.jyt.sdk.entity;

import android.content.ContentValues;

import com.selmelia.jyt.tool.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Row model for the jyt_group_member table.
 */
public class GroupMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupId;
	private String userId;
	private String appUserId;
	private String name;
	private String pinYin;
	private String userIcon;
	private Date creationTime;

	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("group_id", groupId);
		contentValues.put("user_id", userId);
		contentValues.put("app_user_id", appUserId);
		contentValues.put("name", name);
		contentValues.put("pin_yin", pinYin);
		contentValues.put("user_icon", userIcon);
		// A missing creation time is stamped with the moment toContentValues runs, so two calls on
		// the same unset member can store different times; the date is written as text in
		// DateUtils.date2String's format.
		contentValues.put("creation_time", DateUtils.date2String(creationTime != null ? creationTime : new Date()));
		return contentValues;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
}
