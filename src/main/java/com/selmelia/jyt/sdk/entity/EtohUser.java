/*
 * Holds a user's display data and converts it to ContentValues for the etoh_user table.
 * toContentValues writes all five fields. Name, pin yin and head icon pass through
 * JsonUtils.getStringValue, the user ID is put as set, and the update time is stored as text from
 * DateUtils.date2StringBySecond.
 */
package com.selmelia.jyt.sdk.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.jyt.tool.utils.JsonUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户表
 * 
 */
public class EtohUser implements Serializable {

	/**
	 * Table name for rows built by toContentValues under the column constants below.
	 */
	public static final String TABLE_NAME = "etoh_user";

	/**
	 * 用户ID
	 */
	public static final String JYT_USER_ID = "jyt_user_id";
	/**
	 * 用户姓名
	 */
	public static final String NAME = "name";
	/**
	 * 拼音
	 */
	public static final String PIN_YIN = "pin_yin";
	/**
	 * 头像地址
	 */
	public static final String HEAD_ICON = "head_icon";
	/**
	 * 更新时间
	 */
	public static final String UPDATE_TIME = "update_time";

	/**
	 * 用户ID
	 */
	private String jytUserId;
	/**
	 * 用户姓名
	 */
	private String name;
	/**
	 * 拼音
	 */
	private String pinyin = "";
	/**
	 * 头像地址
	 */
	private String headIcon;
	/**
	 * 更新时间
	 */
	private Date updateTime;

	/**
	 * Returns a new ContentValues on each call. Because the clock is read when updateTime is null,
	 * two calls on the same object can write different update_time values.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		// jytUserId is put without JsonUtils.getStringValue, unlike the other String fields, so it
		// reaches the row exactly as set.
		contentValues.put(JYT_USER_ID, jytUserId);
		contentValues.put(NAME, JsonUtils.getStringValue(name));
		contentValues.put(PIN_YIN, JsonUtils.getStringValue(pinyin));
		// A null updateTime is replaced by the current time for this row only. The field itself
		// stays null, so getUpdateTime still returns null afterwards.
		contentValues.put(UPDATE_TIME, DateUtils.date2StringBySecond(updateTime != null ? updateTime : new Date()));
		contentValues.put(HEAD_ICON, JsonUtils.getStringValue(headIcon));
		return contentValues;
	}

	public String getJytUserId() {
		return jytUserId;
	}

	public void setJytUserId(String jytUserId) {
		this.jytUserId = jytUserId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
