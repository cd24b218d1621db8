/*
 * One question type with its name and full score, sent as JSON when scores are submitted.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 题型（提交成绩时以JSON发送）
 */
public class QuestionType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String typeName;
	/** 满分 */
	private int fullScore;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getFullScore() {
		return fullScore;
	}

	/**
	 * An int, so a full score is a whole number, while QuestionTypeScore keeps earned scores as
	 * double.
	 */
	public void setFullScore(int fullScore) {
		this.fullScore = fullScore;
	}
}
