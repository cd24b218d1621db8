/*
 * Configures Glide's caches when Glide calls applyOptions on this module. The memory cache and
 * bitmap pool are sized at 1.1 times the defaults that MemorySizeCalculator derives for this
 * device. The disk cache is an LRU cache capped at MAX_CACHE_DISK_SIZE, in the directory FileUtils
 * supplies, and requests default to ARGB_8888 decoding. registerComponents adds nothing, so
 * Glide's stock loaders stay in use.
 */
package com.selmelia.jyt.tool.model.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.LogUtils;

import java.io.File;

/***
 * Glide配置
 * 缓存目录大小为100M
 *
 */
public class MyGlideModule implements GlideModule {
    /**
     * 设置缓存总上限为100M
     */
    private static final int MAX_CACHE_DISK_SIZE = 100 * 1024 * 1024;

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {

        // Each default is scaled and truncated to int; e.g. a default memory cache of 10,000,000
        // bytes becomes (int)(1.1 * 10000000) = 11,000,000.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        // 默认的内存缓存大小
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        // 默认的图片池大小
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // 重新设置内存缓存大小: 增大为1.1倍
        int customMemoryCacheSize = (int) (1.1 * defaultMemoryCacheSize);
        // 重新设置图片池大小: 增大为1.1倍
        int customBitmapPoolSize = (int) (1.1 * defaultBitmapPoolSize);

        LogUtils.debug("MyGlideModule", "内存缓存大小：" + customMemoryCacheSize + "，图片池缓存大小：" + customBitmapPoolSize);

        // The getter runs when Glide opens the disk cache, not during applyOptions, and it creates
        // the directory if it does not exist yet.
        builder.setDiskCache(new DiskLruCacheFactory(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                String cacheDirectoryPath = FileUtils.getImageCacheDir(context);
                File cacheDirectory = new File(cacheDirectoryPath);
                if (!cacheDirectory.exists()) {
                    cacheDirectory.mkdirs();
                }
                return cacheDirectory;
            }
        }, MAX_CACHE_DISK_SIZE));

        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));//设置内存缓存大小
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize)); //设置图片池缓存大小
        // ARGB_8888 takes 4 bytes per pixel, twice RGB_565, and applies to every request that does
        // not set its own format.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
