/*
 * Menu item holding either one name (tag 1, located city) or a city list (tag 2, hot cities); each
 * constructor fills one of them and leaves the other null.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 复合项：tag 1为定位城市（name），tag 2为热门城市（citys）
 */
public class ComplexMenuDto extends BaseMenuDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int tag;
	private String name;
	private List<City> citys;

	public ComplexMenuDto(int tag, String name) {
		this.tag = tag;
		this.name = name;
	}

	public ComplexMenuDto(int tag, List<City> citys) {
		this.tag = tag;
		this.citys = citys;
	}

	public int getTag() {
		return tag;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null for an item built with the name constructor.
	 */
	public List<City> getCitys() {
		return citys;
	}
}
