/*
 * Serializable description of one bottom tab: the code the server sends for it, the order it is
 * shown in, its look in TabProperty and the fragment class to build for it.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 底部Tab
 */
public class Tab implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private int displayOrder;
	private TabProperty tabProperty;
	/**
	 * Holds a Class object, not an instance, so the fragment is created elsewhere.
	 */
	private Class<?> fragmentClass;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public TabProperty getTabProperty() {
		return tabProperty;
	}

	public void setTabProperty(TabProperty tabProperty) {
		this.tabProperty = tabProperty;
	}

	public Class<?> getFragmentClass() {
		return fragmentClass;
	}

	public void setFragmentClass(Class<?> fragmentClass) {
		this.fragmentClass = fragmentClass;
	}
}
