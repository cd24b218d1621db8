/*
 * Declares image loading into an ImageView from the network, app resources, assets or local
 * storage, or into a custom target, each shaped by an Options object. It also declares clearing of
 * the memory and disk caches. ImageLoader supplies the instance in use.
 */
package com.selmelia.jyt.tool.utils.glide;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * 图片加载接口
 */
public interface IImageLoader {

    void loadNet(ImageView imageView, String url, Options loadOptions);

    void loadNet(ImageView imageView, String url, Options loadOptions, float thumbnail);

    void loadResource(ImageView imageView, int resourceId, Options loadOptions);

    void loadAsset(ImageView imageView, String assertName, Options loadOptions);

    void loadStorage(ImageView imageView, String filePath, Options loadOptions);

    void loadStorage(ImageView imageView, Uri fileUri, Options loadOptions);

    void loadStorage(ImageView imageView, File file, Options loadOptions);

    <T> void loadStorage(Context context, String url, Options loadOptions, Target<T> target);

    <T> void loadStorage(Context context, Uri uri, Options loadOptions, Target<T> target);

    <T> void loadStorage(Context context, File file, Options loadOptions, Target<T> target);

    void clearMemoryCache(Context context);

    void clearDiskCache(Context context);

    /**
     * 加载选项: placeholder and error images (0 for none), cache key signature, cross-fade and
     * disk cache strategy.
     */
    class Options {
        public int loadingResId;
        public int loadErrorResId;
        public Key signature;
        public boolean animator;
        /**
         * Defaults to Glide's AUTOMATIC strategy; callers may overwrite any field, since all are
         * public.
         */
        public DiskCacheStrategy cacheStrategy = DiskCacheStrategy.AUTOMATIC;

        public Options(int loadingResId, int loadErrorResId) {
            this.loadingResId = loadingResId;
            this.loadErrorResId = loadErrorResId;
        }

        public static Options defaultOptions() {
            // Returns a fresh instance on each call, so changing one caller's options never
            // affects another's.
            return new Options(0, 0);
        }
    }
}
