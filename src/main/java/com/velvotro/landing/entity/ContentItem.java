/*
 * Serializable message-stream entry with a tag code, a send time and extra data kept as a raw JSON
 * string.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 消息流条目
 */
public class ContentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tagCode;
	private long sendTime;
	private String extJson;

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * Returned as stored; parsing is left to the caller.
	 */
	public String getExtJson() {
		return extJson;
	}

	public void setExtJson(String extJson) {
		this.extJson = extJson;
	}
}
