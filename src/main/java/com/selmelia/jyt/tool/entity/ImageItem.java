/*
 * A serializable record of one picture: its id, path and thumbnail path, added and modified times
 * held as strings that start at "0", and a selection time.
 */
package com.selmelia.jyt.tool.entity;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 图片ID
     */
    public String imageId;
    // 添加时间
    public String dateAdded = "0";
    // 修改时间
    public String dateModified = "0";
    /**
     * 图片路径
     */
    public String imagePath;

    public long selectedTime;

    public String thumbnailPath;

}
