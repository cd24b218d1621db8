/*
 * List menu item carrying one city name, fixed at construction because there is no setter.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 列表项（城市名）
 */
public class ItemMenuDto extends BaseMenuDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public ItemMenuDto(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
