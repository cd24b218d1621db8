/*
 * Serializable result of the update check. It combines app version data (display version, integer
 * inner version, release notes, download URL and md5) with upload storage settings (API domain,
 * secret, bucket and file domain). All fields are set and read as plain values, with no parsing or
 * checks.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 版本更新及又拍云配置
 */
public class UpdateModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String versionNo;
	/**
	 * Integer build number; unlike the display string versionNo, it can be compared numerically.
	 */
	private int innerVerNo;
	private String content;
	private String downloadUrl;
	/**
	 * Checksum text for the package at downloadUrl; nothing here computes or compares it.
	 */
	private String md5;
	/** 是否强制更新 */
	private boolean needUpdate;
	private String apiDomain;
	/**
	 * Held as a plain field in a Serializable object, so it travels with any serialized copy of
	 * the model.
	 */
	private String apiSecret;
	private String bucket;
	private String fileDomain;

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public int getInnerVerNo() {
		return innerVerNo;
	}

	public void setInnerVerNo(int innerVerNo) {
		this.innerVerNo = innerVerNo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public void setApiDomain(String apiDomain) {
		this.apiDomain = apiDomain;
	}

	public String getApiSecret() {
		return apiSecret;
	}

	public void setApiSecret(String apiSecret) {
		this.apiSecret = apiSecret;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getFileDomain() {
		return fileDomain;
	}

	public void setFileDomain(String fileDomain) {
		this.fileDomain = fileDomain;
	}
}
