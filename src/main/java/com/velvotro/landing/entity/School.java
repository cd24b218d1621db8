/*
 * Serializable school with an id, a name and a heat level.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 学校
 */
public class School implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** 热度 */
	private Integer hotLevel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/**
	 * hotLevel is an Integer, so it stays null when unset; this class has no getter for it.
	 */
	public void setHotLevel(Integer hotLevel) {
		this.hotLevel = hotLevel;
	}

	public void setName(String name) {
		this.name = name;
	}
}
