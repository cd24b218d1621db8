/*
 * One exam subject with its id, full score and question types, sent as JSON when scores are
 * submitted.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 考试科目（提交成绩时以JSON发送）
 */
public class ExamSubject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int subjectId;
	/** 满分 */
	private int fullScore;
	/** 题型 */
	private List<QuestionType> questionTypes;

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getFullScore() {
		return fullScore;
	}

	public void setFullScore(int fullScore) {
		this.fullScore = fullScore;
	}

	/**
	 * Each question type carries its own full score, and this class does not check that they add
	 * up to fullScore.
	 */
	public List<QuestionType> getQuestionTypes() {
		return questionTypes;
	}

	public void setQuestionTypes(List<QuestionType> questionTypes) {
		this.questionTypes = questionTypes;
	}
}
