/*
 * Wraps Glide to load images into views or custom targets. Each IImageLoader method picks a
 * source, such as a URL string, resource id, asset path, file path, Uri or File, and passes the
 * RequestBuilder to the private load. load applies an Options object (placeholder, error image,
 * signature, animation, cache strategy) and an optional thumbnail scale, then starts the request.
 * The static helpers build their requests directly, mostly with a gray placeholder, a fallback
 * error image, resource-level disk caching and center-crop plus rounded or circular shaping. Two
 * methods turn a URL into a Bitmap, one blocking and one through a callback.
 */
package com.selmelia.jyt.tool.utils.glide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.utils.DisplayUtils;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * 图片加载类的基本实现
 */
public class GlideLoader implements IImageLoader {

    /**
     * Glide ties requests made this way to the lifecycle of the given context when it belongs to
     * an Activity or Fragment.
     */
    private RequestManager getRequestManager(Context context) {
        return Glide.with(context);
    }

    @Override
    public void loadNet(ImageView imageView, String url, Options loadOptions) {
        RequestBuilder requestBuilder = getRequestManager(imageView.getContext())
                .load(url);
        load(requestBuilder, imageView, loadOptions, null, 0);
    }

    /**
     * thumbnail is a size multiplier; e.g. 0.1f first shows a tenth-size version while the full
     * image loads, and 0 means none.
     */
    @Override
    public void loadNet(ImageView imageView, String url, Options loadOptions, float thumbnail) {
        RequestBuilder requestBuilder = getRequestManager(imageView.getContext())
                .load(url);
        load(requestBuilder, imageView, loadOptions, null, thumbnail);
    }

    @Override
    public void loadResource(ImageView imageView, int resourceId, Options loadOptions) {
        RequestBuilder requestBuilder = getRequestManager(imageView.getContext())
                .load(resourceId);
        load(requestBuilder, imageView, loadOptions, null, 0);
    }

    @Override
    public void loadAsset(ImageView imageView, String assertName, Options loadOptions) {
        // The prefix forms Android's asset URI, so assertName is a path relative to the assets
        // folder, e.g. "img/a.png".
        RequestBuilder requestBuilder = getRequestManager(imageView.getContext())
                .load("file:///android_asset/" + assertName);
        load(requestBuilder, imageView, loadOptions, null, 0);
    }

    @Override
    public void loadStorage(ImageView imageView, String filePath, Options loadOptions) {
        RequestBuilder requestBuilder = getRequestManager(imageView.getContext())
                .load(filePath);
        load(requestBuilder, imageView, loadOptions, null, 0);
    }

    @Override
    public void loadStorage(ImageView imageView, Uri fileUri, Options loadOptions) {
        RequestBuilder requestBuilder = getRequestManager(imageView.getContext())
                .load(fileUri);
        load(requestBuilder, imageView, loadOptions, null, 0);
    }

    @Override
    public void loadStorage(ImageView imageView, File file, Options loadOptions) {
        RequestBuilder requestBuilder = getRequestManager(imageView.getContext())
                .load(file);
        load(requestBuilder, imageView, loadOptions, null, 0);
    }

    /**
     * These overloads deliver into the caller's Target instead of a view, so load receives a null
     * ImageView.
     */
    @Override
    public <T> void loadStorage(Context context, String url, Options loadOptions, Target<T> target) {
        RequestBuilder requestBuilder = getRequestManager(context).load(url);
        load(requestBuilder, null, loadOptions, target, 0);
    }

    @Override
    public <T> void loadStorage(Context context, Uri uri, Options loadOptions, Target<T> target) {
        RequestBuilder requestBuilder = getRequestManager(context).load(uri);
        load(requestBuilder, null, loadOptions, target, 0);
    }

    @Override
    public <T> void loadStorage(Context context, File file, Options loadOptions, Target<T> target) {
        RequestBuilder requestBuilder = getRequestManager(context).load(file);
        load(requestBuilder, null, loadOptions, target, 0);
    }

    @Override
    public void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    @Override
    public void clearDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }

    @SuppressLint("CheckResult")
    private <T> void load(RequestBuilder requestBuilder, ImageView imageView, Options loadOptions, Target<T> target,
                          float thumbnail) {
        // A null Options falls back to Options.defaultOptions(); resource ids of 0 below mean
        // none, so no placeholder or error image is set.
        if (loadOptions == null) {
            loadOptions = Options.defaultOptions();
        }
        if (loadOptions.loadingResId != 0) {
            requestBuilder.placeholder(loadOptions.loadingResId);
        }
        if (loadOptions.loadErrorResId != 0) {
            requestBuilder.error(loadOptions.loadErrorResId);
        }
        if (loadOptions.signature != null) {
            requestBuilder.signature(loadOptions.signature);
        }
        // 0 is the no-thumbnail value passed by every loader except the four-argument loadNet.
        if (thumbnail != 0) {
            requestBuilder.thumbnail(thumbnail);
        }
        // Cross-fades when animator is set; otherwise dontAnimate makes the image appear at once.
        if (loadOptions.animator) {
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        } else {
            requestBuilder.dontAnimate();
        }

        requestBuilder.diskCacheStrategy(loadOptions.cacheStrategy);
        // Choosing DiskCacheStrategy.NONE also bypasses the memory cache, so such images are
        // fetched again on every load.
        requestBuilder.skipMemoryCache(loadOptions.cacheStrategy == DiskCacheStrategy.NONE);

        // A target takes priority; imageView is only used when target is null and must then be
        // non-null.
        if (target != null) {
            requestBuilder.into(target);
        } else {
            requestBuilder.into(imageView);
        }
    }

    /**
     * The corner radius is in dp and converted to pixels, and override fixes the decode size to
     * showWidth by showHeight. RESOURCE caches the transformed result on disk, and the default
     * image serves as both placeholder and error image.
     */
    public static void loadRoundPic(Context context, String url, int defaultResId,
                                    float roundRadius, int showWidth, int showHeight, ImageView imageView) {
        // Without a context no Glide request can start, so the default image is set directly;
        // imageView must be non-null.
        if (context == null) {
            imageView.setImageResource(defaultResId);
            return;
        }
        RequestOptions requestOptions = RequestOptions.bitmapTransform(
                new RoundedCorners((int) DisplayUtils.getPxByDp(context, roundRadius))).
                override(showWidth, showHeight).diskCacheStrategy(DiskCacheStrategy.RESOURCE).
                placeholder(defaultResId).error(defaultResId);
        Glide.with(context).load(url).apply(requestOptions).into(imageView);
    }


    /**
     * Only an error image is set; no placeholder is shown while loading.
     */
    public static void loadPicNoPlaceholder(Context context, String url, int defaultResId, ImageView imageView) {
        if (context == null) {
            imageView.setImageResource(defaultResId);
            return;
        }
        Glide.with(context).load(url).error(defaultResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CenterCrop()).into(imageView);
    }

    public static void loadPic(Context context, String url, int defaultResId, ImageView imageView) {
        if (context == null) {
            imageView.setImageResource(defaultResId);
            return;
        }
        // A gray colour resource is the placeholder, and also the error image when defaultResId is
        // 0.
        Glide.with(context).load(url).placeholder(R.color.jyt_color_gray_content)
                .error(defaultResId == 0 ? R.color.jyt_color_gray_content : defaultResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CenterCrop()).into(imageView);
    }

    public static void loadRoundPic(Context context, String url, int defaultResId,
                                    float roundRadius, ImageView imageView) {
        if (context == null) {
            imageView.setImageResource(defaultResId);
            return;
        }
        // Transformations run in order: CenterCrop fills the view first, then the corners of the
        // cropped bitmap are rounded.
        Glide.with(context).load(url).placeholder(R.color.jyt_color_gray_content).
                error(defaultResId == 0 ? R.color.jyt_color_gray_content : defaultResId).
                diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CenterCrop(),
                new RoundedCorners((int) DisplayUtils.getPxByDp(context, roundRadius))).into(imageView);
    }

    /**
     * Same as the five-argument loadRoundPic, but the source is a drawable resource id.
     */
    public static void loadLocalRoundPic(Context context, int sourceId, int defaultResId,
                                         float roundRadius, ImageView imageView) {
        if (context == null) {
            imageView.setImageResource(defaultResId);
            return;
        }
        Glide.with(context).load(sourceId).placeholder(R.color.jyt_color_gray_content).
                error(defaultResId == 0 ? R.color.jyt_color_gray_content : defaultResId).
                diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CenterCrop(),
                new RoundedCorners((int) DisplayUtils.getPxByDp(context, roundRadius))).into(imageView);
    }

    public static void loadRoundPic(Context context, String url, int defaultResId,
                                    float roundRadius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft, ImageView imageView) {
        if (context == null) {
            imageView.setImageResource(defaultResId);
            return;
        }
        // Here roundRadius goes to GlideRoundTransform as given, without dp conversion, together
        // with the four corner flags.
        Glide.with(context).load(url).placeholder(R.color.jyt_color_gray_content).
                error(defaultResId == 0 ? R.color.jyt_color_gray_content : defaultResId).
                diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CenterCrop(),
                new GlideRoundTransform(false, roundRadius, topLeft, topRight, bottomRight, bottomLeft)).into(imageView);
    }

    /**
     * There is no null-context fallback here, so context must be non-null; circleCropTransform
     * crops the image to a circle.
     */
    public static void loadCirclePic(Context context, int defaultResId, String path, ImageView imageView) {
        RequestOptions requestOptions = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(path).placeholder(R.color.jyt_color_gray_content).
                error(defaultResId).apply(requestOptions).into(imageView);
    }

    public static void loadDeafultCircleLocalPic(Context context, int defaultSrc, ImageView imageView) {
        RequestOptions requestOptions = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(defaultSrc).placeholder(R.color.jyt_color_gray_content).
                error(defaultSrc).apply(requestOptions).into(imageView);
    }

    public void loadCircleLocalPic(Context context, int defaultSrc, String path, ImageView imageView) {
        // NONE keeps the loaded file out of the disk cache; the memory cache still applies because
        // skipMemoryCache is not set.
        RequestOptions requestOptions = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context).load(path).placeholder(defaultSrc).
                error(defaultSrc).apply(requestOptions).into(imageView);
    }

    /**
     * Blocks the calling thread until Glide finishes, and Glide rejects this get on the main
     * thread. The size comes from the view's measured width and height, so the view should already
     * be measured. Returns null on failure or interruption.
     */
    public Bitmap glideUrlToBitmap(Context context, String path, View view) {
        Bitmap myBitmap = null;
        try {
            myBitmap = Glide.with(context).asBitmap()
                    .load(path).centerCrop().submit(view.getMeasuredWidth(), view.getMeasuredHeight()).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    /**
     * An empty url returns without calling the callback; otherwise the callback receives the
     * bitmap, or null on failure.
     */
    public static void ansyGlideUrlToBitmap(Context context, String url, IGlideCallBack callBack) {
        if (Validators.isEmpty(url)) {
            return;
        }
        // submit() with no size requests the image at its original size, and the returned future
        // is not kept.
        Glide.with(context).asBitmap()
                .load(url).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (callBack != null) {
                    callBack.getBitmap(null);
                }
                // Returning true marks the failure as handled, so Glide does not pass it on to the
                // target.
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (callBack != null) {
                    callBack.getBitmap(resource);
                }
                // Returning false lets Glide also deliver the bitmap to the target created by
                // submit.
                return false;
            }
        }).submit();
    }

}
