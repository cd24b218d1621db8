/*
 * Static state shared by the album screens. mTempAlbumImageMap holds the working selection, keyed
 * by imageId, that the preview screen edits. mSelectedAlbumList is read and emptied by the
 * getters, so each batch is handed out once.
 */
package com.selmelia.jyt.tool.activity.album;

import com.selmelia.jyt.tool.entity.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TempAlbumResource {

	public static Map<String, ImageItem> mTempAlbumImageMap = new HashMap<String, ImageItem>(); // 临时存放选中的图片
	/**
	 * Final list of selected images, read by the getters below.
	 */
	public static List<ImageItem> mSelectedAlbumList = new ArrayList<ImageItem>();

	/**
	 * 获取所有选中的照片并清空
	 */
	public static List<ImageItem> getAllImageItemAndClear() {
		// A copy is returned before clearing, so the caller's list is not emptied along with the
		// shared one.
		List<ImageItem> copyList = new ArrayList<ImageItem>(mSelectedAlbumList);
		mSelectedAlbumList.clear();
		return copyList;
	}

	/**
	 * 获取所有选中的照片并按照顺序排序
	 */
	public static List<ImageItem> getAllImageItemAndSortAndClear() {
		List<ImageItem> copyList = new ArrayList<ImageItem>(mSelectedAlbumList);
		// Sorts the copy by selectedTime in ascending order, so the earliest-selected image comes
		// first.
		Collections.sort(copyList, new Comparator<ImageItem>() {
			@Override
			public int compare(ImageItem lhs, ImageItem rhs) {
				if (lhs.selectedTime > rhs.selectedTime) {
					return 1;
				} else if (lhs.selectedTime < rhs.selectedTime) {
					return -1;
				}
				return 0;
			}
		});
		mSelectedAlbumList.clear();
		return copyList;
	}

	public static ImageItem getFirstImageItemAndClear() {
		// The list must not be empty, since get(0) throws otherwise. Only the first item is
		// returned, and all items are cleared.
		ImageItem item = mSelectedAlbumList.get(0);
		mSelectedAlbumList.clear();
		return item;
	}

	public static int getImageItemSize() {
		return mSelectedAlbumList.size();
	}

}
