/*
 * Represents the login_user table row for a signed-in account: identity, profile details,
 * credentials and login preferences. One constructor takes the core identity and profile fields,
 * and the rest are set through setters. toContentValues maps every field onto the table's columns.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 登录用户表 ：login_user
 */
public class LoginUser implements Serializable {

	/** 表名称 */
	public static final String TABLE_NAME = "login_user";
	/** 区域ID */
	public static final String REGION_ID = "region_id";
	/** 用户唯一标识(QQ号，微信账号，曼直接手机号) */
	public static final String UNION_ID = "union_id";
	/** 昵称 */
	public static final String NICE_NAME = "nice_name";
	/** 头像 */
	public static final String HEAD_URL = "head_url";
	/** 手机号 */
	public static final String PHONE = "phone";
	/** 密码 */
	public static final String PASSWORD = "password";
	/** 性别 */
	public static final String SEX = "sex";
	/** 是否自动登陆 */
	public static final String AUTO_LOGIN = "auto_login";
	/** 登录方式 */
	public static final String LOGIN_MODE = "login_mode";

	/**
	 * A fixed serial version keeps serialized instances readable across compatible class changes,
	 * such as added fields, as long as this value stays the same.
	 */
	private static final long serialVersionUID = -4481445906895391614L;


	public LoginUser() {
		super();
	}

	/**
	 * Leaves regionId null, autoLogin false and loginMode 0. Set these through setters before
	 * calling toContentValues if they matter, because otherwise those defaults are written.
	 */
	public LoginUser(String unionId, String niceName, String headUrl,
			String phone, String password, int sex) {
		super();
		this.unionId = unionId;
		this.niceName = niceName;
		this.headUrl = headUrl;
		this.phone = phone;
		this.password = password;
		this.sex = sex;
	}



	/** 区域ID */
	private String regionId;
	/** 用户唯一标识(QQ号，微信账号，曼直接手机号) */
	private String unionId;
	/** 昵称 */
	private String niceName;
	/** 头像 */
	private String headUrl;
	/** 手机号 */
	private String phone;
	/** 密码 */
	private String password;
	/** 性别 0:男，1:女 */
	private int sex;
	/** 是否自动登陆 */
	private boolean autoLogin;
	/** 登录方式 */
	private int loginMode;

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public String getNiceName() {
		return niceName;
	}

	public void setNiceName(String niceName) {
		this.niceName = niceName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Per its field comment, 0 means male and 1 female. An instance built with the no-argument
	 * constructor therefore reads as 0 until sex is set.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	/**
	 * Writes all nine columns from the current fields, including null Strings as null. Each field
	 * is put exactly as held; none is transformed.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(REGION_ID, regionId);
		values.put(UNION_ID, unionId);
		values.put(NICE_NAME, niceName);
		values.put(HEAD_URL, headUrl);
		values.put(PHONE, phone);
		values.put(PASSWORD, password);
		values.put(SEX, sex);
		// autoLogin goes through the Boolean overload of put, the only boolean column among these
		// tables.
		values.put(AUTO_LOGIN, autoLogin);
		values.put(LOGIN_MODE, loginMode);
		return values;
	}

}
