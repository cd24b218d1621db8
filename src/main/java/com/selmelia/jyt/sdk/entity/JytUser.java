/*
 * Links an API value and an application login user ID to a chat user ID. It converts all three to
 * ContentValues for the jyt_user table, passing each through JsonUtils.getStringValue.
 */
package com.selmelia.jyt.sdk.entity;

import android.content.ContentValues;

import com.selmelia.jyt.tool.utils.JsonUtils;

import java.io.Serializable;

/**
 * 用户与应用用户ID映射
 * 
 */
public class JytUser implements Serializable {

	/**
	 * Table name for rows built by toContentValues with the three column keys below.
	 */
	public static final String TABLE_NAME = "jyt_user";

	/**
	 * API
	 */
	public static final String OPEN_API = "open_api";
	/**
	 * 应用登录用户ID
	 */
	public static final String APP_USER_ID = "app_user_id";
	/**
	 * 聊天人的ID
	 */
	public static final String JYT_ID = "jyt_id";

	// API
	private String openApi;
	// 应用登录用户ID
	private String appUserId;
	// 聊天人的ID
	private String jytId;

	/**
	 * Each call builds a new ContentValues with exactly the three mapped columns and adds no other
	 * keys.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(OPEN_API, JsonUtils.getStringValue(openApi));
		contentValues.put(APP_USER_ID, JsonUtils.getStringValue(appUserId));
		contentValues.put(JYT_ID, JsonUtils.getStringValue(jytId));
		return contentValues;
	}

	public String getOpenApi() {
		return openApi;
	}

	public void setOpenApi(String openApi) {
		this.openApi = openApi;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getJytId() {
		return jytId;
	}

	public void setJytId(String jytId) {
		this.jytId = jytId;
	}

}
