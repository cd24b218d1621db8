package com.velvotro.landing.photoview;

/**
 * PhotoView库的监听接口在本包中的名字
 */
public abstract class PhotoViewAttacher {

    /**
     * 点击图片所在的View时回调，x、y为点击位置
     */
    public interface OnViewTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {
    }
}
