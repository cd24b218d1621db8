/*
 * Builds an in-memory index of images on external storage from the MediaStore, grouping them by
 * bucket and attaching thumbnail paths. The lazily created singleton must get init(Context) before
 * either public getter runs, because both query through the ContentResolver set there. The two
 * getters share one cache: on the first call, or when a refresh is asked for, they clear the
 * thumbnail map, bucket map and flat list and rebuild all three in one pass. Otherwise they return
 * the same mutable collections, and the static flag lets either getter reuse a build the other one
 * made.
 */
package com.velvotro.landing.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 照片处理工具类.
 * 
 */
public class AlbumHelper {

	/**
	 * Set only by the first init call; a Context passed to later calls is ignored.
	 */
	private Context context;
	private ContentResolver cr;

	/**
	 * Maps an image id, as a decimal string, to its thumbnail file path; it is filled before the
	 * image query so each item can look up its thumbnail.
	 */
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	private Map<String, ImageBucket> bucketMap = new HashMap<String, ImageBucket>();
	private List<ImageItem> itemList = new ArrayList<ImageItem>();

	private static AlbumHelper instance;

	/**
	 * Becomes true only when the image cursor is non-null, so a null cursor leaves it false and
	 * the next getter call queries again.
	 */
	private static boolean	hasBuildImagesBucketList = false;

	/**
	 * Created on first call; every caller shares this instance and therefore the same cached
	 * collections.
	 */
	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 初始化工具类.
	 * @param context
	 */
	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
			cr = context.getContentResolver();
		}
	}

	/**
	 * 得到缩略图.
	 */
	private void getThumbnail() {
		String[] projection = { Thumbnails.IMAGE_ID, Thumbnails.DATA };
		Cursor cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		getThumbnailColumnData(cursor);
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 从数据库中得到缩略图.
	 */
	private void getThumbnailColumnData(Cursor cur) {
		if (cur != null) {

			if (cur.moveToFirst()) {
				int image_idColumn = cur.getColumnIndex(Thumbnails.IMAGE_ID);
				int dataColumn = cur.getColumnIndex(Thumbnails.DATA);

				do {
					// Get the field values
					int image_id = cur.getInt(image_idColumn);
					String data = cur.getString(dataColumn);
					// The key is built as a string so it matches the _ID string read later, e.g.
					// id 42 is stored under "42"; a repeated id overwrites the earlier path.
					thumbnailList.put("" + image_id, data);
				} while (cur.moveToNext());
			}
			cur.close();
		}
	}

	/**
	 * 创建图片目录列表.
	 */
	private void buildImagesBucketList() {
		// Thumbnails are loaded first so the lookup below can find them; an image with no
		// thumbnail row gets a null thumbnailPath.
		getThumbnail();
		String columns[] = new String[] { Media._ID, Media.BUCKET_ID, Media.DATA,
				Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED, Media.DATE_MODIFIED };
		// Sorting by DATE_MODIFIED descending in the query keeps both the flat list and each
		// bucket list newest first without a separate sort.
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			if (cur.moveToFirst()) {
				int photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
				int bucketIdColumn = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
				int bucketDisplayNameColumn = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
				int imagePathColumn = cur.getColumnIndexOrThrow(Media.DATA);
				int dateAdded = cur.getColumnIndexOrThrow(Media.DATE_ADDED);
				int dateModified = cur.getColumnIndexOrThrow(Media.DATE_MODIFIED);

				do {
					// Get the field values
					String imageId = cur.getString(photoIDIndex);
					String bucketId = cur.getString(bucketIdColumn);
					String bucketName = cur.getString(bucketDisplayNameColumn);
					String imagePath = cur.getString(imagePathColumn);
					String _dateAdded = cur.getString(dateAdded);
					String _dateModified = cur.getString(dateModified);

					// Get the bucket entry
                    ImageBucket bucket = bucketMap.get(bucketId);

					// The first row seen for a bucket id supplies the bucket's display name.
					if (bucket == null) {// 不存在则新增一个
						bucket = new ImageBucket();
						bucketMap.put(bucketId, bucket);
						bucket.imageList = new ArrayList<ImageItem>();
						bucket.bucketName = bucketName;
						bucket.bucketId = bucketId;
					}

					ImageItem imageItem = new ImageItem();

					imageItem.imageId = imageId;
					imageItem.imagePath = imagePath;
					imageItem.thumbnailPath = thumbnailList.get(imageId);
					imageItem.dateAdded = _dateAdded;
					imageItem.dateModified = _dateModified;
					// The same ImageItem object goes into the flat list and its bucket list, so a
					// change to it shows in both.
					itemList.add(imageItem);
					
					bucket.imageList.add(imageItem);

				} while (cur.moveToNext());
			}
			cur.close();
			
			// Set even when the cursor had no rows, so an empty result is cached too.
			hasBuildImagesBucketList = true;
		}
	}

	/**
	 * 得到照片目录按日期修改倒序排序
	 * 
	 * @param needRefresh 是否需要刷新缓存获取（从sdcard重新获取）
	 * @return 分目录的照片集map
	 */
	public Map<String, ImageBucket> getImagesBucketMapSortByDatemodify(boolean needRefresh) {
	    // The build only appends, so the collections are cleared first; without that, a refresh
	    // would duplicate every item.
	    if(needRefresh || !hasBuildImagesBucketList) {
	        itemList.clear();
	        bucketMap.clear();
	        thumbnailList.clear();
	        
	        buildImagesBucketList();
	    }
	    
	    // The live cached map is returned, so caller changes alter the cache and a later refresh
	    // empties it under the caller.
	    return bucketMap;
	}
	
	/**
	 * 得到照片列表按日期修改倒序排序.
	 * 
	 * @param needRefresh 是否需要刷新缓存获取（从sdcard重新获取）
	 * 
	 * @return 照片列表
	 */
	public List<ImageItem> getImageItemListSortByDatemodify(boolean needRefresh) {
	    if(needRefresh || !hasBuildImagesBucketList) {
    	    itemList.clear();
            bucketMap.clear();
            thumbnailList.clear();
            
            buildImagesBucketList();
	    }

		return itemList;
	}

	private void sortByDatemodify() {
		for (Map.Entry<String, ImageBucket> entry : bucketMap.entrySet()) {
			ImageBucket imageBucket = entry.getValue();
			if (imageBucket.imageList != null) {
				// A non-numeric dateModified is overwritten with "0" on the item itself, so such
				// items sort last; older items compare as larger, e.g. 200 against 100 gives -1
				// and 200 comes first.
				Collections.sort(imageBucket.imageList, new Comparator<ImageItem>() {
					@Override
					public int compare(ImageItem imageItem1,ImageItem imageItem2) {
						if(!Validators.isNumber(imageItem1.dateModified)){
							imageItem1.dateModified = "0";
						}
						if(!Validators.isNumber(imageItem2.dateModified)){
							imageItem2.dateModified = "0";
						}
						long dateModifyLong1 = Long.valueOf(imageItem1.dateModified);
						long dateModifyLong2 = Long.valueOf(imageItem2.dateModified);
						
						if (dateModifyLong1 == dateModifyLong2) {
							return 0;
						}else {
							if(dateModifyLong1 < dateModifyLong2){
								return 1;
							}else{
								return -1;
							}
						}
					}
				});
			}
		}
	}

}
