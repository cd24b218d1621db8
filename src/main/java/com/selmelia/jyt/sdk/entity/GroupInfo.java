/*
 * Holds one group's details for a user and converts them to ContentValues for the jyt_group_info
 * table. toContentValues writes all eleven fields under the column constants, with no JsonUtils
 * step: strings and numbers go in as set. The creation time is stored as text from
 * DateUtils.date2StringBySecond. Field names differ from column keys in two places: iconUrl is
 * written as group_icon and brief as group_brief.
 */
package com.selmelia.jyt.sdk.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 群聊信息
 * 
 */
public class GroupInfo implements Serializable {

	/**
	 * Fixed serialization version. Changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 5705310565752573414L;

	/**
	 * Table name for the rows built by toContentValues.
	 */
	public static final String TABLE_NAME = "jyt_group_info";

	/**
	 * 群ID
	 */
	public static final String GROUP_ID = "group_id";
	/**
	 * 所属用户
	 */
	public static final String OWNER_ID = "owner_id";
	/**
	 * 群类型
	 */
	public static final String GROUP_TYPE = "group_type";
	/**
	 * 群名称
	 */
	public static final String GROUP_NAME = "group_name";
	/**
	 * 群图标
	 */
	public static final String GROUP_ICON = "group_icon";
	/**
	 * 创建者
	 */
	public static final String CREATOR_ID = "creator_id";
	/**
	 * 群简介
	 */
	public static final String GROUP_BRIEF = "group_brief";
	/**
	 * 群成员数
	 */
	public static final String MEMBER_NUM = "member_num";
	/**
	 * 成员hash值
	 */
	public static final String MEMBER_HASH = "member_hash";
	/**
	 * 创建时间
	 */
	public static final String CREATION_TIME = "creation_time";
	/**
	 * 置顶时间
	 */
	public static final String TOP_TIME = "top_time";

	// 群ID
	private String groupId;
	// 所属用户
	private String ownerId;
	// 群类型
	private int groupType;
	// 群名称
	private String groupName;
	// 群图标地址
	private String iconUrl;
	// 创建者
	private String creatorId;
	// 群简介
	private String brief;
	// 成员数
	private int memberNum;
	// 成员hash
	private String memberHash;
	// 创建时间
	private Date creationTime;
	// 置顶时间
	private long topTime;

	/**
	 * Builds a new ContentValues per call, so later edits to the result do not change this object.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(OWNER_ID, ownerId);
		contentValues.put(CREATOR_ID, creatorId);
		contentValues.put(GROUP_ID, groupId);
		contentValues.put(GROUP_TYPE, groupType);
		contentValues.put(GROUP_NAME, groupName);
		// iconUrl goes to the group_icon column, and brief goes to group_brief on the next line.
		contentValues.put(GROUP_ICON, iconUrl);
		contentValues.put(GROUP_BRIEF, brief);
		// memberNum and memberHash are stored as given; this class neither computes nor
		// cross-checks them.
		contentValues.put(MEMBER_NUM, memberNum);
		contentValues.put(MEMBER_HASH, memberHash);
		// A null creationTime writes the moment of the call, so an object left unset gets a new
		// timestamp on each call while the field stays null.
		contentValues.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime != null ? creationTime : new Date()));
		// topTime stays a raw long, unlike creation_time, which is text, and it writes 0 when
		// never set.
		contentValues.put(TOP_TIME, topTime);
		return contentValues;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public int getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(int memberNum) {
		this.memberNum = memberNum;
	}

	public String getMemberHash() {
		return memberHash;
	}

	public void setMemberHash(String memberHash) {
		this.memberHash = memberHash;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public long getTopTime() {
		return topTime;
	}

	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}

}
