/*
 * Serializable row of the region site configuration: region id and name plus the endpoints used
 * for that region. toContentValues maps each field to its snake_case column so the object can be
 * written to the table directly. toString returns the region name, so an adapter that shows items
 * by toString displays it.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 区域站点配置表 ：website_config
 */
public class WebsiteConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 区域ID */
	private String regionId;
	/** 区域名称 */
	private String regionName;
	/** mp接口地址 */
	private String mpUrl;
	/** open接口地址 */
	private String openUrl;
	/** socket服务地址（host:port） */
	private String weixinServerUrl;
	/** 微信页面地址 */
	private String weixinUrl;

	/**
	 * Puts all six fields, null ones included, so an update built from these values overwrites
	 * every column. The keys must stay in step with the table's column names.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("region_id", regionId);
		values.put("region_name", regionName);
		values.put("mp_url", mpUrl);
		values.put("open_url", openUrl);
		values.put("weixin_server_url", weixinServerUrl);
		values.put("weixin_url", weixinUrl);
		return values;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getMpUrl() {
		return mpUrl;
	}

	public void setMpUrl(String mpUrl) {
		this.mpUrl = mpUrl;
	}

	public String getOpenUrl() {
		return openUrl;
	}

	public void setOpenUrl(String openUrl) {
		this.openUrl = openUrl;
	}

	public String getWeixinServerUrl() {
		return weixinServerUrl;
	}

	public void setWeixinServerUrl(String weixinServerUrl) {
		this.weixinServerUrl = weixinServerUrl;
	}

	public String getWeixinUrl() {
		return weixinUrl;
	}

	public void setWeixinUrl(String weixinUrl) {
		this.weixinUrl = weixinUrl;
	}

	/**
	 * 区域选择下拉框显示区域名称
	 */
	@Override
	public String toString() {
		// Returns null while regionName is unset.
		return regionName;
	}
}
