/*
 * Carries one chat message's fields between the store and the chat screen as a plain bean, and is
 * Serializable so CloneUtil can deep-copy it. Identity rests only on msgId: equals and hashCode
 * ignore every other field. Two instances with the same msgId but a different sendStatus or
 * content are therefore equal, and a HashSet keeps only one of them.
 */
package com.selmelia.jyt.sdk.entity;

import java.io.Serializable;

/**
 * One message of a chat as the chat screen shows it. Two details are equal when their msgId is.
 */
public class MsgDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgId;
	/** the sender's own id of the message */
	private String sequence;
	private String chatId;
	private int chatType;
	private String ownerId;
	private int msgType;
	private boolean out;
	private String content;
	private long receiveTime;
	/** 1 sending, 0 sent, 2 failed */
	private int sendStatus;
	/** 1 once a received voice was played */
	private int isClick;
	/** voice length in ms */
	private long duration;
	/** image size as "width,height" */
	private String picTip;
	private String fileName;
	private String fileSize;
	private String fileType;
	/** sender of a received message */
	private String fromJytUserId;

	public MsgDetail() {
	}

	/**
	 * Fills the fields a message needs when it is first shown. chatType, ownerId, isClick,
	 * duration, picTip, the file fields and fromJytUserId stay at their defaults (0, false or
	 * null) until a setter runs.
	 */
	public MsgDetail(String msgId, String sequence, String chatId, boolean out, int msgType, String content, long receiveTime, int sendStatus) {
		this.msgId = msgId;
		this.sequence = sequence;
		this.chatId = chatId;
		this.out = out;
		this.msgType = msgType;
		this.content = content;
		this.receiveTime = receiveTime;
		this.sendStatus = sendStatus;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public boolean isOut() {
		return out;
	}

	public void setOut(boolean out) {
		this.out = out;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getPicTip() {
		return picTip;
	}

	public void setPicTip(String picTip) {
		this.picTip = picTip;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFromJytUserId() {
		return fromJytUserId;
	}

	public void setFromJytUserId(String fromJytUserId) {
		this.fromJytUserId = fromJytUserId;
	}

	@Override
	public boolean equals(Object o) {
		// A detail with a null msgId equals nothing, not even itself, so List lookups such as
		// indexOf or contains never find it; give every detail a msgId before putting it in a
		// collection.
		return o instanceof MsgDetail && msgId != null && msgId.equals(((MsgDetail) o).msgId);
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: equal msgIds give equal hashes, and every detail without a
		// msgId hashes to 0.
		return msgId == null ? 0 : msgId.hashCode();
	}
}
