/*
 * Wraps Glide's request builders in one lazily created singleton, so callers can load URLs into
 * ImageViews with placeholder and error colours, optional thumbnails, fixed sizes, or circle and
 * rounded-corner transforms. Every loading method returns silently when the context is an Activity
 * that is finishing or destroyed, or when the ImageView is null. Otherwise it builds a
 * DrawableRequestBuilder and finishes with into(). The short overloads delegate to the long ones,
 * passing R.color.jyt_color_gray_content for both the placeholder and the error image. The
 * remaining methods pause and resume Glide's requests and clear its caches.
 */
package com.selmelia.jyt.tool.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.utils.glide.GlideCircleTransform;
import com.selmelia.jyt.tool.utils.glide.GlideRoundTransform;

/**
 * Glide的二次封装类
 *
 */
public class GlideUtil {
    /**
     * Holds the single instance created by getInstance; the class keeps no other state, so every
     * caller shares only Glide itself.
     */
    private static GlideUtil mInstance;

    private GlideUtil() {
    }

    /**
     * The outer null test skips locking after the first call; the inner test stops two threads
     * that both saw null from each creating an instance.
     */
    public static GlideUtil getInstance() {
        if (mInstance == null) {
            synchronized (GlideUtil.class) {
                if (mInstance == null) {
                    mInstance = new GlideUtil();
                }
            }
        }

        return mInstance;
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        // Shows the grey placeholder and no thumbnail; the 0f multiplier has no effect because
        // showThumbnail is false.
        loadImage(context, imageView, url, true, R.color.jyt_color_gray_content, R.color.jyt_color_gray_content, false, 0f);
    }

    public void loadImage(Context context, ImageView imageView, String url, boolean showThumbnail, float thumbnailSizeMultiplier) {
        loadImage(context, imageView, url, true, R.color.jyt_color_gray_content, R.color.jyt_color_gray_content, showThumbnail, thumbnailSizeMultiplier);
    }

    /**
     * 创建好一个DrawableRequestBuilder后，设置占位图.再调用override改变图片大小<br>
     *
     * @param width  宽
     * @param height 高
     */
    public void loadImage(Context context, ImageView imageView, String url, int width, int height) {
        // Width and height pass through unchanged; if either is zero or negative, the target
        // overload skips override.
        loadImage(context, imageView, url, true, R.color.jyt_color_gray_content, R.color.jyt_color_gray_content, width, height);
    }

    /**
     * 加载图片，可选先显示缩略图
     *
     * @param context
     * @param imageView
     * @param url
     * @param showPlaceHolder
     * @param placeHolderResId
     * @param errorPlaceHolderResId
     */
    public void loadImage(Context context, ImageView imageView, String url, boolean showPlaceHolder,
            int placeHolderResId, int errorPlaceHolderResId, boolean showThumbnail, float thumbnailSizeMultiplier) {

        // Glide refuses to start a load for a destroyed Activity, so the request is dropped here
        // instead. isDestroyed exists only from API 17, hence the version guard; older devices are
        // checked with isFinishing alone.
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }

            if(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()){
                return;
            }
        }

        if (imageView == null) {
            return;
        }

        DrawableRequestBuilder<String> drawableRequestBuilder;
        // A placeholder id of 0 names no resource, so placeholder() is skipped even when
        // showPlaceHolder is true. The error drawable is set in both branches.
        if (showPlaceHolder && placeHolderResId != 0) {
            drawableRequestBuilder = Glide.with(context).load(url)
                    .placeholder(placeHolderResId)
                    .error(errorPlaceHolderResId);
        } else {
            drawableRequestBuilder = Glide.with(context).load(url)
                    .error(errorPlaceHolderResId);
        }

        //先显示原始图片尺寸的一定比例，待原图加载完成，再显示全尺寸
        if (showThumbnail) {
            // Glide first loads a copy scaled by the multiplier and shows it until the full image
            // arrives; e.g. 0.1f gives a tenth of the target size. The multiplier must lie between
            // 0 and 1.
            drawableRequestBuilder.thumbnail(thumbnailSizeMultiplier);
        }

        // into() binds the request to the view, replacing any earlier request on it, and ties the
        // load to the lifecycle of the given context.
        drawableRequestBuilder.into(imageView);
    }


    /**
     * 创建好一个DrawableRequestBuilder后，设置占位图.再调用override改变图片大小<br>
     *
     * @param context               上下文
     * @param imageView             图片View
     * @param url                   图片地址
     * @param showPlaceHolder       是否显示占位图
     * @param placeHolderResId      占位图
     * @param errorPlaceHolderResId 图片加载错误的占位图
     * @param width                 宽
     * @param height                高
     */
    public void loadImage(Context context, ImageView imageView, String url, boolean showPlaceHolder,
            int placeHolderResId, int errorPlaceHolderResId, int width, int height) {
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }

            if(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()){
                return;
            }
        }

        if (imageView == null) {
            return;
        }

        DrawableRequestBuilder<String> drawableRequestBuilder;
        if (showPlaceHolder && placeHolderResId != 0) {
            drawableRequestBuilder = Glide.with(context).load(url)
                    .placeholder(placeHolderResId)
                    .error(errorPlaceHolderResId);
        } else {
            drawableRequestBuilder = Glide.with(context).load(url)
                    .error(errorPlaceHolderResId);
        }

        // Both sides must be positive; e.g. 200 by 0 skips override, and the image is then sized
        // to the view.
        if (width > 0 && height > 0) {
            drawableRequestBuilder.override(width, height);
        }

        drawableRequestBuilder.into(imageView);
    }


    /**
     * 显示圆形图片
     *
     * @param context
     * @param imageView
     * @param url
     * @param showPlaceHolder
     * @param placeHolderResId
     * @param errorPlaceHolderResId
     */
    public void loadCircleImage(Context context, ImageView imageView, String url, boolean showPlaceHolder,
            int placeHolderResId, int errorPlaceHolderResId) {
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }

            if(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()){
                return;
            }
        }

        if (imageView == null) {
            return;
        }

        DrawableRequestBuilder<String> drawableRequestBuilder;
        if (showPlaceHolder && placeHolderResId != 0) {
            drawableRequestBuilder = Glide.with(context).load(url)
                    .placeholder(placeHolderResId)
                    .error(errorPlaceHolderResId);
        } else {
            drawableRequestBuilder = Glide.with(context).load(url)
                    .error(errorPlaceHolderResId);
        }

        // The circle transform is applied to the decoded bitmap; the one-element array fits the
        // transform signature.
        drawableRequestBuilder.transform(new BitmapTransformation[]{new GlideCircleTransform(context)}).into(imageView);
    }


    /**
     * 显示圆角
     *
     * @param context
     * @param imageView
     * @param url
     * @param allCorners
     * @param cornerRadius 圆角大小
     */
    public void loadCornerImage(Context context, ImageView imageView, String url, boolean allCorners, float cornerRadius) {
        // Uses the grey colour for both the placeholder and the error image, and keeps the
        // placeholder on.
        loadCornerImage(context, imageView, url, true, R.color.jyt_color_gray_content, R.color.jyt_color_gray_content, allCorners, cornerRadius);
    }

    /**
     * 显示圆角
     *
     * @param context
     * @param imageView
     * @param url
     * @param showPlaceHolder
     * @param placeHolderResId
     * @param errorPlaceHolderResId
     * @param allCorners
     * @param cornerRadius 圆角大小
     */
    public void loadCornerImage(Context context, ImageView imageView, String url, boolean showPlaceHolder,
            int placeHolderResId, int errorPlaceHolderResId, boolean allCorners, float cornerRadius) {
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }

            if(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()){
                return;
            }
        }

        if (imageView == null) {
            return;
        }

        DrawableRequestBuilder<String> drawableRequestBuilder;
        if (showPlaceHolder && placeHolderResId != 0) {
            drawableRequestBuilder = Glide.with(context).load(url)
                    .placeholder(placeHolderResId)
                    .error(errorPlaceHolderResId);
        } else {
            drawableRequestBuilder = Glide.with(context).load(url)
                    .error(errorPlaceHolderResId);
        }

        // Same builder as the other loaders, passed through a GlideRoundTransform built from
        // allCorners and cornerRadius, then bound to the view.
        drawableRequestBuilder.transform(new BitmapTransformation[]{new GlideRoundTransform(context, allCorners, cornerRadius)}).into(imageView);
    }

    /**
     * 显示四个角中某些角的圆角
     *
     * @param context
     * @param imageView
     * @param url
     * @param topLeft
     * @param cornerRadius 圆角大小
     * @param topRight
     * @param bottomLeft
     * @param bottomRight
     * @param all
     */
    public void loadCornerImage(Context context, ImageView imageView, String url, boolean topLeft, float cornerRadius, boolean topRight, boolean bottomLeft,
            boolean bottomRight, boolean all) {
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }

            if(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()){
                return;
            }
        }

        if (imageView == null) {
            return;
        }

        // Unlike the other corner loaders, this one decodes as a Bitmap and bypasses the memory
        // cache, so each call decodes again rather than reusing a memory-cached result.
        // Placeholder and error are fixed to the grey colour.
        Glide.with(context).load(url).asBitmap().skipMemoryCache(true)
                .placeholder(R.color.jyt_color_gray_content)
                .error(R.color.jyt_color_gray_content)
                .transform(new BitmapTransformation[]{new GlideRoundTransform(context, topLeft, cornerRadius, topRight, bottomLeft, bottomRight, all)}).into(imageView);
    }

    /**
     * 显示圆角，加载结果交给simpleTarget
     *
     * @param context
     * @param imageView
     * @param url
     * @param showPlaceHolder
     * @param placeHolderResId
     * @param errorPlaceHolderResId
     * @param allCorners
     * @param cornerRadius 圆角大小
     * @param simpleTarget
     */
    public void loadCornerImage(Context context, ImageView imageView, String url, boolean showPlaceHolder,
            int placeHolderResId, int errorPlaceHolderResId, boolean allCorners, float cornerRadius, final SimpleTarget<GlideDrawable> simpleTarget) {
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }

            if(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()){
                return;
            }
        }

        if (imageView == null) {
            return;
        }

        DrawableRequestBuilder<String> drawableRequestBuilder;
        if (showPlaceHolder && placeHolderResId != 0) {
            drawableRequestBuilder = Glide.with(context).load(url)
                    .placeholder(placeHolderResId)
                    .error(errorPlaceHolderResId);
        } else {
            drawableRequestBuilder = Glide.with(context).load(url)
                    .error(errorPlaceHolderResId);
        }

        // The result goes to simpleTarget, not imageView; imageView is only null-checked, so the
        // target's callback must display the drawable itself.
        drawableRequestBuilder.transform(new BitmapTransformation[]{new GlideRoundTransform(context, allCorners, cornerRadius)}).into(simpleTarget);
    }

    /**
     * 恢复图片请求
     * @param context
     */
    public void resumeRequests(Context context) {
        // Acts on the RequestManager for this context, restarting requests that pauseRequests held
        // back.
        Glide.with(context).resumeRequests();
    }

    /**
     * 暂停图片请求
     * @param context
     */
    public void pauseRequests(Context context) {
        // Requests started through this context's manager stay paused until resumeRequests is
        // called.
        Glide.with(context).pauseRequests();
    }

    /**
     * 清空磁盘缓存
     * @param context
     */
    public void clearDiskCache(final Context context) {
        // Glide requires clearDiskCache off the main thread because it does disk I/O, so a new
        // thread runs it; this method returns before the clearing finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This method must be called on a background thread
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    /**
     * 清空内存缓存
     * @param context
     */
    public void clearMemory(Context context) {
        // Glide requires clearMemory on the main thread, unlike clearDiskCache, so it is called
        // directly.
        Glide.get(context).clearMemory();
    }

}
