/*
 * Shows local images through one shared LocalImageLoader held in a static field, so every method
 * here needs init to have run first; before that, every call that reaches the loader throws
 * NullPointerException. init builds the loader with a cache entry that just keeps one bitmap in a
 * field. It also decodes the shared loading and error bitmaps. displayAlbumSmall chooses a path
 * and hands it to display80ForDegree. That method builds a size-limited config and, when loading
 * completes, rotates the bitmap by the orientation read from a source path before setting it on
 * the view.
 */
package com.velvotro.landing.utils.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.velvotro.landing.R;
import com.velvotro.landing.utils.ImageUtils;
import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.andframe.bigapple.bitmap.local.CacheBean;
import com.selmelia.andframe.bigapple.bitmap.local.LocalImageLoader;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;

/**本地图片加载器封装
 * <p>
 * 使用前请先调用{@link #init(Context)}
 *
 */
public abstract  class LocalImageLoaderFace {

    /**
	 * 实例
	 */
	private static LocalImageLoader instance;
	
	/**
	 * 加载时图片
	 */
	public static Bitmap loadingPic;
	/**
	 * 加载失败图片
	 */
	public static Bitmap errorPic;


    /**
     * 初始化
     */
    public static synchronized void init(Context app) {
        // Anonymous subclass whose only change is the cache entry type; calling init again
        // replaces the loader and drops the previous one's cache.
        instance = new LocalImageLoader(app) {

            @Override
            protected CacheBean makeCacheBean() {
                return new CacheBean() {
                    // Null until the loader calls setBitmap on this entry.
                    private Bitmap bm;

                    @Override
                    public void setBitmap(Bitmap bitmap) {
                        bm = bitmap;
                    }

                    @Override
                    public Bitmap getBitmap() {
                        return bm;
                    }
                };
            }

        };
        // Gives the loader 0.3 as its memory cache size setting.
        instance.getLocalImageLoaderConfig().setMemCacheSizePercent(0.3f);

        // Decoded once and shared by every config that getLimit80dpConfig builds.
        LocalImageLoaderFace.loadingPic = BitmapFactory.decodeResource(app.getResources(),
                R.drawable.icon_medal_placeholder);
        LocalImageLoaderFace.errorPic = BitmapFactory
                .decodeResource(app.getResources(), R.drawable.icon_error);
    }

    /**
     * 清除缓存
     */
    public static void clearCacheAll() {
        instance.clearCacheAll();
    }

    public static Bitmap getBitmapFromCache(String url, BitmapDisplayConfig bitmapDisplayConfig) {
        // Returns null before the loader is touched, so an empty url or null config never reaches
        // instance.
        if (Validators.isEmpty(url) || bitmapDisplayConfig == null) {
            return null;
        }

        return instance.getBitmapFromCache(url, bitmapDisplayConfig);
    }

    public static void display(ImageView imageView, String uri, BitmapDisplayConfig config) {
        instance.display(imageView, uri, config);
    }

	/**
	 * 显示相册缩略图
	 * @param thumbnailPath   缩略图路径
	 * @param imagePath   原图路径，缩略图不存在时使用
	 */
	public static void displayAlbumSmall(Context context, ImageView imageView,String thumbnailPath, String imagePath){
		// An empty thumbnail path, or one whose file does not exist, falls back to the original
		// for display. In every branch the rotation source is imagePath, so a thumbnail is turned
		// by the original's orientation.
		if (Validators.isEmpty(thumbnailPath)) {
			display80ForDegree(context, imageView, imagePath, imagePath);
		} else {
			File file = new File(thumbnailPath);
			if (file.exists()) {
				display80ForDegree(context, imageView, thumbnailPath, imagePath);
			} else {
				display80ForDegree(context, imageView, imagePath, imagePath);
			}
		}
	}

    /**
     * 显示 宽高限制为dimen150dp,并按源图角度旋转为正的图片
     *
     * @param sourcePath 源路径
	 */
	public static void display80ForDegree(final Context context, ImageView iv, String uri, final String sourcePath) {
		// A new config per call, because the callback attached to it captures this call's
		// sourcePath.
		BitmapDisplayConfig config = getLimit80dpConfig(context);
		config.setImageLoadCallBack(new ImageLoadCallBack() {
			@Override
			public void loadFailed(ImageView imageView, BitmapDisplayConfig cfg) {
				// Shows the errorPic that getLimit80dpConfig placed in the config.
				imageView.setImageBitmap(cfg.getLoadFailedBitmap());
			}

			@Override
			public void loadCompleted(ImageView imageView,
							   Bitmap bitmap, BitmapDisplayConfig cfg) {
				// The degree comes from sourcePath, not from the uri that was loaded.
				int degree = ImageUtils.getBitmapDegree(context, Uri.parse(sourcePath));
				Bitmap pic = ImageUtils.rotateBitMap(bitmap, degree);
				// If rotation yields null, the view is not updated here.
				if (pic != null) {
					imageView.setImageBitmap(pic);
				}
			}
		});
        instance.display(iv, uri, config);
    }

    /**
     * 获取 宽高限制为dimen150dp的config
     *
     * @param context 上下文
     * @return 宽高限制为dimen150dp的config
     */
    private static BitmapDisplayConfig getLimit80dpConfig(Context context) {
        // Both limits come from the same dimension in pixels, truncated by the int cast; for
        // example, 150dp at density 2.0 gives 300.0, which becomes 300.
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingBitmap(LocalImageLoaderFace.loadingPic);
        config.setLoadFailedBitmap(LocalImageLoaderFace.errorPic);
        config.setShowOriginal(false);
        config.setBitmapMaxHeight(
                (int) context.getResources().getDimension(R.dimen.dimen150dp));
        config.setBitmapMaxWidth(
                (int) context.getResources().getDimension(R.dimen.dimen150dp));
        return config;
    }
}
