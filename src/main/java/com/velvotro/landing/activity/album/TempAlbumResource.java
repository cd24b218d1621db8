/*
 * Static hand-off of selected images between activities. The picker fills the list on done, and
 * the requesting page then takes all items sorted by selection time, which also empties the list.
 */
package com.velvotro.landing.activity.album;

import com.velvotro.landing.helper.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相册页选中的图片，由PhoneAlbumActivity放入，请求页面取出
 */
public abstract class TempAlbumResource {

    /**
     * Public and mutable, and shared by every screen in the process.
     */
    public static List<ImageItem> mSelectedAlbumList = new ArrayList<ImageItem>();

    /**
     * 按选中先后排序取出所有选中的图片，并清空
     */
    public static List<ImageItem> getAllImageItemAndSortAndClear() {
        List<ImageItem> copyList = new ArrayList<ImageItem>(mSelectedAlbumList);
        Collections.sort(copyList, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
                // Returns -1, 0 or 1 directly, giving earliest first: stamps 1000, 3000, 2000 come
                // out as 1000, 2000, 3000.
                return lhs.selectedTime < rhs.selectedTime ? -1 : (lhs.selectedTime == rhs.selectedTime ? 0 : 1);
            }
        });
        // The list is cleared after copying, so a second call returns an empty list.
        mSelectedAlbumList.clear();
        return copyList;
    }
}
