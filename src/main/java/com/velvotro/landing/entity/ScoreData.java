/*
 * Plain serializable bean for one row of the score page. The type field tells whether the row
 * stands for a subject or a question type, and score holds that row's full mark, not a student's
 * result. Every field is read and written through a bare getter and setter with no checks or
 * defaults beyond Java's zero and null.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 成绩页的科目或题型行
 */
public class ScoreData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int position;
	/** 1科目，2题型 */
	private int type;
	/** 科目id */
	private int id;
	private String name;
	/** 满分 */
	private int score;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
