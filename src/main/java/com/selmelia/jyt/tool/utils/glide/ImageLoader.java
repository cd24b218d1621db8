/*
 * Holds one GlideLoader, made when the class loads, and hands that same instance to every caller.
 */
package com.selmelia.jyt.tool.utils.glide;

/**
 * The image loader the SDK uses.
 */
public class ImageLoader {

    private static final IImageLoader imageLoader = new GlideLoader();

    public static IImageLoader getImageLoader() {
        return imageLoader;
    }
}
