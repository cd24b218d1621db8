/*
 * Groups the images of one album. AlbumHelper sets the id and name once and then appends to
 * imageList.
 */
package com.selmelia.jyt.tool.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the phone: its id, name and images.
 */
public class ImageBucket {

    public String bucketId;
    public String bucketName;
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
