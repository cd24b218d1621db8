/*
 * Reads every image row from MediaStore in one query, sorted newest modified first. It keeps them
 * in a flat list and in per-album buckets, and both hold the same item objects. One process-wide
 * instance holds this cache. Both getters are synchronized on it and rebuild only on the first
 * call or when a refresh is asked for.
 */
package com.selmelia.jyt.tool.helper;

import android.database.Cursor;
import android.provider.MediaStore;

import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.entity.ImageBucket;
import com.selmelia.jyt.tool.entity.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片处理工具类: the phone's images, newest modified first, as one list and by album. Read once
 * and cached until a refresh is asked for.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private final Map<String, ImageBucket> bucketMap = new HashMap<String, ImageBucket>();
    private final List<ImageItem> itemList = new ArrayList<ImageItem>();
    /**
     * Set only after a full pass over the cursor, so a null query is tried again on the next call.
     */
    private boolean built;

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /** The albums by bucket id; the map is the live cache. */
    public synchronized Map<String, ImageBucket> getImagesBucketMapSortByDatemodify(boolean needRefresh) {
        build(needRefresh);
        return bucketMap;
    }

    /** All images; the list is the live cache. */
    public synchronized List<ImageItem> getImageItemListSortByDatemodify(boolean needRefresh) {
        build(needRefresh);
        return itemList;
    }

    private void build(boolean needRefresh) {
        if (built && !needRefresh) {
            return;
        }
        // Both collections are cleared before the query. Callers holding them see them empty
        // during the rebuild, and they stay empty if the query returns null.
        itemList.clear();
        bucketMap.clear();
        // The cursor indices below follow this array's order: 0 id, 1 bucket id, 2 path, 3 album
        // name, 4 date added, 5 date modified.
        String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED };
        Cursor cursor = JytApplication.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(1);
                ImageBucket bucket = bucketMap.get(bucketId);
                // The first row of an album creates its bucket and names it; later rows with the
                // same bucket id only append to it.
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketId = bucketId;
                    bucket.bucketName = cursor.getString(3);
                    bucketMap.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = cursor.getString(2);
                item.dateAdded = cursor.getString(4);
                item.dateModified = cursor.getString(5);
                itemList.add(item);
                bucket.imageList.add(item);
            }
            built = true;
        } finally {
            cursor.close();
        }
    }
}
