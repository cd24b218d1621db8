// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.bitmap.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.andframe.bigapple.bitmap.core.BitmapDecoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local images (a file path, or a content:// or file:// URI) into ImageViews: decoded off
 * the main thread, subsampled to the config's maximum size, kept in a memory cache. Call
 * display() on the main thread; only the last display() of an ImageView reaches it.
 */
public abstract class LocalImageLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LocalImageLoaderConfig loaderConfig = new LocalImageLoaderConfig();
    private final Map<ImageView, Object> pending = new WeakHashMap<ImageView, Object>();
    private LruCache<String, CacheBean> cache;

    public LocalImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A new, empty holder for one cached bitmap. */
    protected abstract CacheBean makeCacheBean();

    public LocalImageLoaderConfig getLocalImageLoaderConfig() {
        return loaderConfig;
    }

    private synchronized LruCache<String, CacheBean> cache() {
        if (cache == null) {
            cache = new LruCache<String, CacheBean>((int) (Runtime.getRuntime().maxMemory() * loaderConfig.memCacheSizePercent)) {
                @Override
                protected int sizeOf(String key, CacheBean bean) {
                    return bean.getBitmap() == null ? 1 : bean.getBitmap().getByteCount();
                }
            };
        }
        return cache;
    }

    private static String key(String uri, BitmapDisplayConfig config) {
        return config.isShowOriginal() ? uri : uri + "@" + config.getBitmapMaxWidth() + "x" + config.getBitmapMaxHeight();
    }

    public void clearCacheAll() {
        cache().evictAll();
    }

    /** The cached bitmap for this uri and size, or null. */
    public Bitmap getBitmapFromCache(String uri, BitmapDisplayConfig config) {
        CacheBean bean = cache().get(key(uri, config));
        return bean == null ? null : bean.getBitmap();
    }

    public void display(final ImageView imageView, final String uri, final BitmapDisplayConfig config) {
        final Object token = new Object();
        pending.put(imageView, token);
        Bitmap cached = getBitmapFromCache(uri, config);
        if (cached != null) {
            pending.remove(imageView);
            completed(imageView, cached, config);
            return;
        }
        if (config.getLoadingBitmap() != null) {
            imageView.setImageBitmap(config.getLoadingBitmap());
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri, config);
                if (bitmap != null) {
                    CacheBean bean = makeCacheBean();
                    bean.setBitmap(bitmap);
                    cache().put(key(uri, config), bean);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending.get(imageView) != token) {
                            return;
                        }
                        pending.remove(imageView);
                        ImageLoadCallBack callBack = config.getImageLoadCallBack();
                        if (bitmap != null) {
                            completed(imageView, bitmap, config);
                        } else if (callBack != null) {
                            callBack.loadFailed(imageView, config);
                        } else if (config.getLoadFailedBitmap() != null) {
                            imageView.setImageBitmap(config.getLoadFailedBitmap());
                        }
                    }
                });
            }
        });
    }

    private static void completed(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
        if (config.getImageLoadCallBack() != null) {
            config.getImageLoadCallBack().loadCompleted(imageView, bitmap, config);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private Bitmap decode(String uri, BitmapDisplayConfig config) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (!config.isShowOriginal()) {
                options.inJustDecodeBounds = true;
                decode(uri, options);
                options.inSampleSize = BitmapDecoder.calculateInSampleSize(options,
                        config.getBitmapMaxWidth(), config.getBitmapMaxHeight());
                options.inJustDecodeBounds = false;
            }
            return decode(uri, options);
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap decode(String uri, BitmapFactory.Options options) throws IOException {
        InputStream in = uri.contains("://") ? context.getContentResolver().openInputStream(Uri.parse(uri))
                : new FileInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public static class LocalImageLoaderConfig {

        private float memCacheSizePercent = 0.25f;

        /** Share of the VM's maximum memory the cache may hold; read when the cache is first used. */
        public void setMemCacheSizePercent(float memCacheSizePercent) {
            this.memCacheSizePercent = memCacheSizePercent;
        }
    }
}
