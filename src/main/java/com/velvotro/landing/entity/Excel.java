/*
 * One table cell with a row, a column, text, a type (0 title row, 1 name, 2 score) and a
 * validation flag.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 表格单元格（不重写equals，按对象定位单元格）
 */
public class Excel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * equals and hashCode are inherited, so two cells with the same row and column are still
	 * different entries in lists and maps.
	 */
	private int row;
	private int col;
	private String content;
	/** 0标题行，1姓名，2分数 */
	private int type;
	/** 校验是否通过 */
	private boolean correct;

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isCorrect() {
		return correct;
	}

	/**
	 * correct defaults to false, so a new cell counts as failed until it has been checked.
	 */
	public void setCorrect(boolean correct) {
		this.correct = correct;
	}
}
