/*
 * Groups a class showcase post's detail info with its comment list and like list. Two int flags
 * record whether comments are allowed and whether the current user has liked it.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 班级风采详情及评论、点赞
 */
public class EleganceDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 是否允许评论 */
	private int allowComment;
	/** 是否已点赞 */
	private int isZan;
	/**
	 * Both lists are null until set, so callers must check before iterating.
	 */
	private List<Comment> commentList;
	private List<Praise> praiseList;
	private EleganceDetailInfo eleganceDetailInfo;

	public int getAllowComment() {
		return allowComment;
	}

	public void setAllowComment(int allowComment) {
		this.allowComment = allowComment;
	}

	/**
	 * An int flag rather than a boolean; it is 0 on a new instance.
	 */
	public int getIsZan() {
		return isZan;
	}

	public void setIsZan(int isZan) {
		this.isZan = isZan;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

	public List<Praise> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(List<Praise> praiseList) {
		this.praiseList = praiseList;
	}

	public EleganceDetailInfo getEleganceDetailInfo() {
		return eleganceDetailInfo;
	}

	public void setEleganceDetailInfo(EleganceDetailInfo eleganceDetailInfo) {
		this.eleganceDetailInfo = eleganceDetailInfo;
	}
}
