/*
 * Serializable public-field record for one album image. The two time fields are strings that
 * default to "0" rather than null, and selectedTime stays 0 until the image is picked.
 */
package com.velvotro.landing.helper;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 图片ID */
	public String imageId;
	/** 添加时间 */
	public String dateAdded = "0";
	/** 修改时间 */
	public String dateModified = "0";
	/** 图片路径 */
	public String imagePath;
	/** 缩略图路径 */
	public String thumbnailPath;
	/** 被选中的时间，选中的图片按此排序 */
	public long selectedTime;
}
