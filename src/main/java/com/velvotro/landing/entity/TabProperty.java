/*
 * Serializable display settings for one bottom tab, read through Tab.getTabProperty: label text,
 * two label colours, two image URLs and a web page URL. All values are kept as the strings
 * received. Colours and URLs are not parsed or checked here, so any format error only shows where
 * they are applied.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 底部Tab属性
 */
public class TabProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 文字 */
	private String word;
	private String wordColor;
	private String wordColorSel;
	private String picUrl;
	private String picUrlSel;
	private String webViewUrl;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getWordColor() {
		return wordColor;
	}

	public void setWordColor(String wordColor) {
		this.wordColor = wordColor;
	}

	public String getWordColorSel() {
		return wordColorSel;
	}

	public void setWordColorSel(String wordColorSel) {
		this.wordColorSel = wordColorSel;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrlSel() {
		return picUrlSel;
	}

	public void setPicUrlSel(String picUrlSel) {
		this.picUrlSel = picUrlSel;
	}

	public String getWebViewUrl() {
		return webViewUrl;
	}

	public void setWebViewUrl(String webViewUrl) {
		this.webViewUrl = webViewUrl;
	}
}
