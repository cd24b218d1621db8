/*
 * Displays one image, given by a path or URL, in a zoomable PhotoView, loading it with Glide. A
 * tap on the image is forwarded to an optional listener, which the preview activity uses to toggle
 * its header and select bar. The path is created with newInstance and stored in the fragment
 * arguments; it is read in onCreate, and the bitmap is loaded after the view exists.
 */
package com.selmelia.jyt.tool.activity.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.view.photoview.PhotoView;
import com.selmelia.jyt.tool.view.photoview.PhotoViewAttacher;

public class PreviewImageFragment extends Fragment {

    private static final String IMAGE_URL = "image.url";

    private String imageUrl;
    private Activity context;
    private PhotoView imageView;

    private OnImageClickListener onImageClickListener;

    /**
     * The path goes into the arguments Bundle rather than a field, so it is still available when
     * the framework recreates the fragment.
     */
    static public PreviewImageFragment newInstance(String imageUrl) {
        PreviewImageFragment f = new PreviewImageFragment();

        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        f.setArguments(args);

        return f;
    }

    /**
     * A plain field that is not saved in the arguments. Taps are ignored while it is null.
     */
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept to give Glide a lifecycle-bound context.
        context = getActivity();
        imageUrl = getArguments().getString(IMAGE_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.jyt_viewimage_fragment, container, false);
        imageView = (PhotoView) v.findViewById(R.id.imageView);
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (onImageClickListener != null) {
                    onImageClickListener.OnImageClick();
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows a loading placeholder, or an error icon if the load fails, and decodes at 480×480
        // without a fade.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.jyt_loading_square)
                .dontAnimate().error(R.mipmap.jyt_icon_error)
                .override(480, 480);

        // Loads into a custom target that sets the bitmap on the PhotoView from onCreateView,
        // which the fragment lifecycle creates before this method runs.
        Glide.with(context).asBitmap().load(imageUrl).apply(options).into(new SimpleTarget<Bitmap> () {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    public interface OnImageClickListener {
        void OnImageClick();
    }
}
