/*
 * Public-field holder for one album folder: its id, its name and the list of its images.
 */
package com.velvotro.landing.helper;

import java.util.List;

/**
 * 相册中的一个目录
 */
public class ImageBucket {

	public String bucketId;
	public String bucketName;
	public List<ImageItem> imageList;
}
