/*
 * Serializable holder for one class-join application awaiting review. It carries the application
 * and message ids, the sender's icon, the title and content, the subject, the review type, the
 * outcome status and the creation time.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 入班申请审核
 */
public class ClazzAudit implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 申请id */
	private long id;
	/** 消息id */
	private String msgId;
	/** 头像 */
	private String icon;
	private String content;
	private String title;
	/** 科目 */
	private String subject;
	/** 审核类型 */
	private int auditType;
	/** 1通过，0拒绝 */
	private int status;
	/**
	 * A Date that stays null until it is set.
	 */
	private Date createTime;

	/**
	 * The application id, kept apart from msgId, which identifies the message that announced it.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getAuditType() {
		return auditType;
	}

	public void setAuditType(int auditType) {
		this.auditType = auditType;
	}

	/**
	 * 1 means approved and 0 rejected; because an int defaults to 0, an instance whose status was
	 * never set reads as rejected.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
