/*
 * Serializable body of one class showcase post: record id, author id, name and icon, subject,
 * text, pictures, picture sizes and creation time.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 班级风采详情
 */
public class EleganceDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long rid;
	private long fromId;
	private String fromName;
	private String icon;
	private String subject;
	private String content;
	/**
	 * Pictures and their sizes are each held as one string; how multiple entries are joined inside
	 * it is not defined in this class.
	 */
	private String pictures;
	private String picSize;
	/**
	 * A long creation time; its unit is not fixed here.
	 */
	private long ctime;

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public long getFromId() {
		return fromId;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public String getPicSize() {
		return picSize;
	}

	public void setPicSize(String picSize) {
		this.picSize = picSize;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
}
