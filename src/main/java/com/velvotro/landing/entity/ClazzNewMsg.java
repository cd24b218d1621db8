/*
 * Serializable holder for one new interaction on a class-circle post, either a like or a comment.
 * It carries the post id, the time, the sender's icon, name and role, a picture and message text.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 班级圈新消息（点赞、评论）
 */
public class ClazzNewMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	/** 班级圈消息id */
	private long mid;
	/**
	 * A long time value; its unit is not fixed by this class.
	 */
	private long time;
	private int mtype;
	/** 2点赞，3、4评论 */
	private int type;
	private String content;
	private String fromIcon;
	private String fromName;
	private String fromRole;
	private String pic;
	private String msgWord;

	/**
	 * id can be set but has no getter in this class.
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The id of the class-circle post that the like or comment belongs to.
	 */
	public long getMid() {
		return mid;
	}

	public void setMid(long mid) {
		this.mid = mid;
	}

	public long getTime() {
		return time;
	}

	public int getMtype() {
		return mtype;
	}

	public void setMtype(int mtype) {
		this.mtype = mtype;
	}

	/**
	 * 2 for a like and 3 or 4 for a comment; 0 when never set, which matches neither.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFromIcon() {
		return fromIcon;
	}

	public void setFromIcon(String fromIcon) {
		this.fromIcon = fromIcon;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromRole() {
		return fromRole;
	}

	public void setFromRole(String fromRole) {
		this.fromRole = fromRole;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * Held separately from content, so a comment's own text and msgWord can both be shown.
	 */
	public String getMsgWord() {
		return msgWord;
	}

	public void setMsgWord(String msgWord) {
		this.msgWord = msgWord;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
