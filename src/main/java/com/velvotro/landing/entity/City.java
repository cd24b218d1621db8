/*
 * City row for the sys_region table, converted to ContentValues for insertion.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 城市（表 sys_region）
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** 拼音 */
	private String pinyin;
	/** 1热门城市，2普通城市 */
	private int type;

	/**
	 * id can be set but has no getter; it is only read by toContentValues.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Only pinyin is stored under a column name that differs from its field name, pin_yin. type
	 * goes in as an int, 1 for hot and 2 for ordinary. A new ContentValues is built on each call.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("pin_yin", pinyin);
		values.put("type", type);
		return values;
	}
}
