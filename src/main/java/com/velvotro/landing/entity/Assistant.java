/*
 * Serializable holder for one assistant message: its send time, title and content.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 蓝叮助手消息
 */
public class Assistant implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/** 发送时间 */
	private long time;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
