/*
 * Score earned on one question type, named by typeName and sent as JSON when scores are submitted.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 题型得分（提交成绩时以JSON发送）
 */
public class QuestionTypeScore implements Serializable {

	private static final long serialVersionUID = 1L;

	private String typeName;
	/**
	 * A double, so half marks such as 7.5 fit, unlike the int full scores.
	 */
	private double score;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
}
