/*
 * Serializable bean for one student's result, sent as JSON when scores are submitted. It holds the
 * student name, the subject id, an overall score kept as a double so fractional marks survive, and
 * a list of per-question-type scores. Setters store values unchecked.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 学生成绩（提交成绩时以JSON发送）
 */
public class ScoreList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String stuName;
	private int subjectId;
	private double score;
	/**
	 * Stays null until set, and the getter hands back the stored list itself, so a caller that
	 * edits it changes this object.
	 */
	private List<QuestionTypeScore> questionTypeScore;

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public List<QuestionTypeScore> getQuestionTypeScore() {
		return questionTypeScore;
	}

	public void setQuestionTypeScore(List<QuestionTypeScore> questionTypeScore) {
		this.questionTypeScore = questionTypeScore;
	}
}
