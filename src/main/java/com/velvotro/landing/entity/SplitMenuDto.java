/*
 * Menu entry that only carries the header text shown between groups; the name is fixed by the
 * constructor and has no setter.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 分隔标题（字母、分组名）
 */
public class SplitMenuDto extends BaseMenuDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public SplitMenuDto(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
