/*
 * Sets up Glide's caches when Glide builds its instance. The memory cache and bitmap pool are
 * sized 10% above what MemorySizeCalculator suggests for the device. Disk caching goes to a fixed
 * directory capped at 100 MiB, and images decode as ARGB_8888.
 */
package com.velvotro.landing.model.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.utils.LogUtils;

import java.io.File;

/**
 * 配置 Glide 缓存存储路径
 */
public class MyGlideModule implements GlideModule {

	/**
	 * 最大的磁盘缓存空间 容量
	 */
	private static final int MAX_CACHE_DISK_SIZE = 100 * 1024 * 1024;

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		MemorySizeCalculator calculator = new MemorySizeCalculator(context);
		int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
		int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

		// The cast truncates. For example, a default of 20,000,000 bytes becomes 22,000,000, and
		// 15 becomes 16.
		int myMemoryCacheSize = (int) (1.1 * defaultMemoryCacheSize);
		int myBitmapPoolSize = (int) (1.1 * defaultBitmapPoolSize);

		LogUtils.debug("MyGlideModule", "内存缓存大小：" + myMemoryCacheSize + "，图片池缓存大小："
				+ myBitmapPoolSize);

		// The cap is 100 × 1024 × 1024 = 104,857,600 bytes. The directory getter creates
		// Constants.GLIDE_CACHE_DIR on first use if it is missing.
		builder.setDiskCache(new DiskLruCacheFactory(
				new DiskLruCacheFactory.CacheDirectoryGetter() {
					@Override
					public File getCacheDirectory() {
						File cacheDirectory = new File(
								Constants.GLIDE_CACHE_DIR);
						if (!cacheDirectory.exists()) {
							cacheDirectory.mkdirs();
						}
						return cacheDirectory;
					}
				}, MAX_CACHE_DISK_SIZE));
		builder.setMemoryCache(new LruResourceCache(myMemoryCacheSize));
		builder.setBitmapPool(new LruBitmapPool(myBitmapPoolSize));

		// 设置图片的显示格式 ARGB_8888(指图片大小为32bit)
		// RGB_565(表示16bit的位图)
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	/**
	 * No components are registered, so Glide keeps its default loaders.
	 */
	@Override
	public void registerComponents(Context context, Glide glide) {
	}
}
