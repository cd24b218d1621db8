/*
 * Serializable holder for one comment: its id and text, the commenter's id, name and type, and the
 * id and type of the person being replied to.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 评论
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String content;
	/** 评论人id */
	private long pId;
	/** 评论人名称 */
	private String pname;
	/** 评论人类型 */
	private int ptype;
	/** 被回复人id */
	private long topid;
	/** 被回复人类型 */
	private int toptype;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The getter and setter names follow the field pId with a lowercase p.
	 */
	public long getpId() {
		return pId;
	}

	public void setpId(long pId) {
		this.pId = pId;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}

	/**
	 * topid and toptype describe the person being replied to, separate from pId and ptype, which
	 * describe the author; both are 0 when never set.
	 */
	public long getTopid() {
		return topid;
	}

	public void setTopid(long topid) {
		this.topid = topid;
	}

	public int getToptype() {
		return toptype;
	}

	public void setToptype(int toptype) {
		this.toptype = toptype;
	}
}
