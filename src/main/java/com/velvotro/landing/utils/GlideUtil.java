/*
 * Loads images into ImageView instances through Glide. The short overloads use fixed gray
 * placeholders, and the full ones offer thumbnail, fixed size, circle or rounded-corner variants.
 * Each short overload fills in defaults and delegates to a full loader. Every full loader first
 * skips work when the view is null or its context is a finishing or destroyed Activity, then
 * builds one request and binds it to the view. The remaining methods pause, resume or clear
 * Glide's work and caches for a context.
 */
package com.velvotro.landing.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.velvotro.landing.R;
import com.velvotro.landing.utils.glide.GlideCircleTransform;
import com.velvotro.landing.utils.glide.GlideRoundTransform;

public class GlideUtil {
    private static GlideUtil mInstance;

	/**
	 * Private so instances come only from getInstance.
	 */
	private GlideUtil() {}

	/**
	 * 单例模式
	 * 
	 * @return GlideUtil
	 */
	public static GlideUtil getInstance() {
		// Double-checked lock: the outer check avoids locking once the instance exists, and the
		// inner check stops two threads that both saw null from creating two instances.
		if (mInstance == null) {
			synchronized (GlideUtil.class) {
				if (mInstance == null) {
					mInstance = new GlideUtil();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 加载图片
	 * 
	 * @param context
	 * @param imageView
	 * @param imgUrl
	 */
	public void loadImage(Context context, ImageView imageView, String imgUrl) {
		// Passes needThumbnail false, so the sizeMultiplier of 0 is never used.
		loadImage(context, imageView, imgUrl, true, R.color.color_gray_content,R.color.color_gray_content ,false, 0);
	}

	/**
	 * 加上缩略图
	 * 
	 * @param context
	 * @param imageView
	 * @param imgUrl
	 * @param needThumbnail
	 * @param sizeMultiplier
	 */
	public void loadImage(Context context, ImageView imageView, String imgUrl, boolean needThumbnail, float sizeMultiplier) {
		loadImage(context, imageView, imgUrl, true, R.color.color_gray_content,R.color.color_gray_content, needThumbnail, sizeMultiplier);
	}

	public void loadImage(Context context, ImageView imageView, String imgUrl, int withSize, int heightSize) {
		loadImage(context, imageView, imgUrl, true, R.color.color_gray_content,R.color.color_gray_content, withSize, heightSize);
	}

	/**
	 * 加上缩略图
	 * 
	 * @param context
	 * @param imageView
	 * @param imgUrl
	 * @param needThumbnail
	 */
	public void loadImage(Context context, ImageView imageView, String imgUrl, boolean needPlaceHolder, int placeHolderResId, int errorResId,
						  boolean needThumbnail, float sizeMultiplier) {
		// Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check
		// only isFinishing. Returning here keeps a request from being started for a screen that is
		// going away.
		if (context instanceof Activity && (((Activity) context).isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context)
				.isDestroyed()))) {
			return;
		}
		if (imageView == null) {
			return;
		}

		DrawableRequestBuilder<String> drawableRequestBuilder = null;
		// A placeholder is shown only when asked for and given a nonzero resource id. The error
		// image is set in both branches.
		if (needPlaceHolder && placeHolderResId != 0) {
			drawableRequestBuilder = Glide.with(context).load(imgUrl).placeholder(placeHolderResId).error(errorResId);
		} else {
			drawableRequestBuilder = Glide.with(context).load(imgUrl).error(errorResId);
		}
		if (needThumbnail) {
			// The multiplier is a fraction of the full size, so 0.1f first shows a copy at one
			// tenth of the target dimensions until the full image arrives.
			drawableRequestBuilder.thumbnail(sizeMultiplier);
		}
		drawableRequestBuilder.into(imageView);
	}

	public void loadImage(Context context, ImageView imageView, String imgUrl, boolean needPlaceHolder, int placeHolderResId, int errorResId,
						  int withSize, int heightSize) {
		if (context instanceof Activity && (((Activity) context).isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context)
				.isDestroyed()))) {
			return;
		}
		if (imageView == null) {
			return;
		}
		DrawableRequestBuilder<String> drawableRequestBuilder = null;
		if (needPlaceHolder && placeHolderResId != 0) {
			drawableRequestBuilder = Glide.with(context).load(imgUrl).placeholder(placeHolderResId).error(errorResId);
		} else {
			drawableRequestBuilder = Glide.with(context).load(imgUrl).error(errorResId);
		}
		// Both dimensions must be positive to force a size, so 300 by 0 loads at the view's own
		// size.
		if (withSize > 0 && heightSize > 0) {
			drawableRequestBuilder.override(withSize, heightSize);
		}
		drawableRequestBuilder.into(imageView);
	}

	public void loadCircleImage(Context context, ImageView imageView, String imgUrl, boolean needPlaceHolder, int placeHolderResId, int errorResId) {
		if (context instanceof Activity
				&& (((Activity) context).isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context)
						.isDestroyed()))) {
			return;
		}
		if (imageView == null) {
			return;
		}
		DrawableRequestBuilder<String> drawableRequestBuilder = null;
		if (needPlaceHolder && placeHolderResId != 0) {
			drawableRequestBuilder = Glide.with(context).load(imgUrl).placeholder(placeHolderResId).error(errorResId);
		} else {
			drawableRequestBuilder = Glide.with(context).load(imgUrl).error(errorResId);
		}
		drawableRequestBuilder.transform(new BitmapTransformation[]{new GlideCircleTransform(context)}).into(imageView);
	}

	public void loadCornerImage(Context context,ImageView imageView,String imgUrl,boolean needSquare,float cornerRadius){
		loadCornerImage(context, imageView, imgUrl, true, R.color.color_gray_content,R.color.color_gray_content,needSquare,cornerRadius);
	}

	public void loadCornerImage(Context context,ImageView imageView,String imgUrl,boolean needPlaceHolder,int placeHolderResId, int errorResId,boolean needSquare,float cornerRadius){
		if (context instanceof Activity && (((Activity) context).isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context)
				.isDestroyed()))) {
			return;
		}
		if (imageView == null) {
			return;
		}
		DrawableRequestBuilder<String> drawableRequestBuilder = null;
		if (needPlaceHolder && placeHolderResId != 0) {
			drawableRequestBuilder = Glide.with(context).load(imgUrl).placeholder(placeHolderResId).error(errorResId);
		} else {
			drawableRequestBuilder = Glide.with(context).load(imgUrl).error(errorResId);
		}
		drawableRequestBuilder.transform(new BitmapTransformation[]{new GlideRoundTransform(context,needSquare,cornerRadius)}).into(imageView);
	}

	/**
	 * 在onResume时调用
	 * 
	 * @param context
	 */
	public void resumeRequests(Context context) {
		// Restarts requests that pauseRequests held back for this context.
		Glide.with(context).resumeRequests();
	}

	/**
	 * 在onPause时调用
	 * 
	 * @param context
	 */
	public void pauseRequests(Context context) {
		Glide.with(context).pauseRequests();
	}

    /**
     * 清理磁盘缓存
     *
     * @param context
     */
    public void clearDiskCache(final Context context) {
        // Glide requires clearDiskCache to run off the main thread, so it runs on a new thread and
        // this call returns before the disk is cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    /**
     * 清理内存缓存
     *
     * @param context
     */
    public void clearMemory(Context context) {
        // Unlike clearDiskCache this runs on the calling thread, which Glide requires to be the
        // main thread.
        Glide.get(context).clearMemory();
    }
}
