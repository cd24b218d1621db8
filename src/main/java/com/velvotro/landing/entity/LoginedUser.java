/*
 * Serializable snapshot of the logged-in user. It holds both user ids, profile fields, password,
 * sex, WeChat binding, login state and mode, user type and website settings. The bean getters and
 * setters let it be saved as JSON and passed in an Intent.
 */
package com.velvotro.landing.entity;

import com.velvotro.landing.enums.UserType;

import java.io.Serializable;

/**
 * 当前登录用户（以JSON保存在系统配置中，也作为Intent参数传递）
 */
public class LoginedUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 蓝叮用户id */
	private long ldUserId;
	/** 即时通讯用户id（由tab列表接口返回） */
	private String jytUserId;
	private String nickName;
	private String headIcon;
	private String phone;
	private String password;
	private int sex;
	/** 是否绑定微信 */
	private boolean bindWeChat;
	/** 是否已登录 */
	private boolean login;
	/** 登录方式：0为密码，1为短信，2为第三方登录 */
	private int loginMode;
	/**
	 * Starts as UserType.UNKNOWN rather than null, so getUserType returns null only if null is set
	 * explicitly.
	 */
	private UserType userType = UserType.UNKNOWN;
	/**
	 * Null until set.
	 */
	private WebsiteConfig websiteConfig;

	public long getLdUserId() {
		return ldUserId;
	}

	public void setLdUserId(long ldUserId) {
		this.ldUserId = ldUserId;
	}

	/**
	 * Kept separate from ldUserId; it is a String and stays null until the tab list reply provides
	 * it.
	 */
	public String getJytUserId() {
		return jytUserId;
	}

	public void setJytUserId(String jytUserId) {
		this.jytUserId = jytUserId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public boolean isBindWeChat() {
		return bindWeChat;
	}

	public void setBindWeChat(boolean bindWeChat) {
		this.bindWeChat = bindWeChat;
	}

	/**
	 * False on a new instance; it turns true only when a caller sets it.
	 */
	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	/**
	 * 0 for password, 1 for SMS and 2 for third-party login; a new instance reads 0, the same as
	 * password login.
	 */
	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	public WebsiteConfig getWebsiteConfig() {
		return websiteConfig;
	}

	public void setWebsiteConfig(WebsiteConfig websiteConfig) {
		this.websiteConfig = websiteConfig;
	}
}
