/*
 * Serializable record of one like, holding the liker's id and type.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 点赞
 */
public class Praise implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 点赞人id */
	private long pid;
	/** 点赞人类型 */
	private int ptype;

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public int getPtype() {
		return ptype;
	}

	public void setPtype(int ptype) {
		this.ptype = ptype;
	}
}
