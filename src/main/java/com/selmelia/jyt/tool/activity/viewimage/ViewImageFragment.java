/*
 * Shows one image in a zoomable PhotoView. The URL and load type arrive as fragment arguments,
 * Glide downloads the URL to a cached file, and that file is then shown through ImageLoader. A
 * single tap finishes the hosting activity. A long press captures the displayed image as a bitmap
 * and opens a bottom dialog with one "save" item. That item copies the cached file into the
 * download directory, or writes the captured bitmap as PNG when no file has been downloaded, and
 * then asks the media scanner to index the new file. The long-press handler, the save action and
 * the download callback share filePic and bitmapForSave.
 */
package com.selmelia.jyt.tool.activity.viewimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selmelia.jyt.tool.R;
import com.selmelia.jyt.tool.adapter.ChooseListViewDialogAdapter;
import com.selmelia.jyt.tool.utils.BitmapUtils;
import com.selmelia.jyt.tool.utils.DisplayUtils;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.ImageUtils;
import com.selmelia.jyt.tool.utils.LogUtils;
import com.selmelia.jyt.tool.utils.ToastUtils;
import com.selmelia.jyt.tool.utils.glide.IImageLoader;
import com.selmelia.jyt.tool.utils.glide.ImageLoader;
import com.selmelia.jyt.tool.view.ChooseListViewDialog;
import com.selmelia.jyt.tool.view.photoview.PhotoView;
import com.selmelia.jyt.tool.view.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewImageFragment extends Fragment {

    /**
     * Uses the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    private static final String IMAGE_URL = "image.url";
    private static final String LOAD_TYPE = "load.type";
    private PhotoView imageView;
    /**
     * Set only when Glide finishes downloading; while it is null, a save falls back to
     * bitmapForSave.
     */
    private File filePic;

    private String imageUrl;
    private int loadType;

    private ChooseListViewDialogAdapter adapter;

    /**
     * These two lists run in parallel: name i pairs with listener i in the dialog adapter, and
     * both are rebuilt on every long press.
     */
    private List<String> itemNameList = new ArrayList<String>();
    private List<OnClickListener> itemClickList = new ArrayList<OnClickListener>();

    private String imageDownloadDir;
    private String result;

    private Activity context;
    private Bitmap bitmapForSave;

    /**
     * Values go in the arguments bundle, which the fragment manager restores when it recreates the
     * fragment.
     */
    public static ViewImageFragment newInstance(String imageUrl, int loadType) {
        final ViewImageFragment f = new ViewImageFragment();

        final Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        args.putInt(LOAD_TYPE, loadType);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The save path is built by plain concatenation with this value, so it is expected to end
        // with a path separator.
        imageDownloadDir = FileUtils.getDownloadImageDir(getContext());
        // This assumes arguments are present, which holds only when the fragment was created
        // through newInstance.
        imageUrl = getArguments().getString(IMAGE_URL);
        loadType = getArguments().getInt(LOAD_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jyt_viewimage_fragment, container, false);
        imageView = (PhotoView) view.findViewById(R.id.imageView);
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A single tap closes the whole viewer, not just this page.
                context.finish();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Clearing first keeps exactly one item per long press instead of adding a
                // duplicate each time.
                result = null;// 清空
                itemNameList.clear();// 清空
                itemClickList.clear();// 清空
                itemNameList.add("保存图片");
                //---点击保存图片---//
                OnClickListener savePic = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The file name is the current time in milliseconds plus ".jpg", so two
                        // saves in the same millisecond would share a name.
                        String file = imageDownloadDir + (new Date()).getTime() + ".jpg";
                        boolean flag = false;
                        // The downloaded file is preferred, because copying it keeps the original
                        // bytes instead of re-encoding the displayed bitmap.
                        if (filePic != null) {
                            String srcFilePath = filePic.getPath();
                            flag = BitmapUtils.savePicCache2FileName(srcFilePath, file);
                        } else {
                            flag = BitmapUtils.saveBitmap2FileName(bitmapForSave, file, Bitmap.CompressFormat.PNG);
                        }

                        if (flag) {
                            // Scanning the new file makes it visible to gallery apps.
                            MediaScannerConnection.scanFile(context, new String[]{file}, null, null);
                            ToastUtils.displayTextShort(context, "成功保存到相册");
                        } else {
                            ToastUtils.displayTextShort(context, "图片保存失败");
                        }
                    }
                };
                itemClickList.add(savePic);
                // The bitmap is captured here, at long press, and not when the save item is
                // clicked.
                Drawable d = imageView.getDrawable();
                if (d instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable)d;
                    // For a GIF only the first frame is kept, and that frame is used only when no
                    // downloaded file exists.
                    bitmapForSave = gifDrawable.getFirstFrame();
                } else if (d instanceof BitmapDrawable) {
                    bitmapForSave = ((BitmapDrawable) d).getBitmap();
                } else {
                    bitmapForSave = BitmapUtils.drawableToBitmap(d);
                }
                // decodeImage ignores the bitmap and only opens the dialog.
                decodeImage(bitmapForSave);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        return view;
    }

    private void decodeImage(final Bitmap bitmap) {
        initDialog();
    }

    // 底部选择框
    private void initDialog() {
        adapter = new ChooseListViewDialogAdapter(context, itemNameList, itemClickList);
        ChooseListViewDialog.Builder builder = new ChooseListViewDialog.Builder(context);
        builder.setItems(adapter);
        Dialog dialog = builder.createNew();
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The width comes from converting 600 with DisplayUtils.getRealPx and is applied to the
        // dialog window after show(); the height attribute is left as it was.
        int width = (int) DisplayUtils.getRealPx(getContext(), 600.0F);
        p.width = width; // 设置宽度
        dialog.getWindow().setAttributes(p);
    }

    /**
     * If every character of the input can be encoded in ISO-8859-1, those bytes are decoded again
     * as GB2312; otherwise the input is returned unchanged. An UnsupportedEncodingException is
     * only logged and makes the method return an empty string.
     */
    private String recode(String str) {
        String formart = "";

        try {
            boolean isISO = Charset.forName("ISO-8859-1").newEncoder().canEncode(str);
            if (isISO) {
                formart = new String(str.getBytes("ISO-8859-1"), "GB2312");
                LogUtils.debug(TAG, "ISO8859-1：" + formart);
            } else {
                formart = str;
                LogUtils.debug(TAG, "stringExtra：" + str);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return formart;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading image shows at once, before the download starts.
        imageView.setImageResource(R.mipmap.jyt_loading_square);
        // Share-circle and chat images first have their URL rewritten by
        // ImageUtils.getImageForType with "l"; every other type downloads the URL as given. Both
        // branches download.
        if (loadType == ViewImageActivity.LOADTYPE_SHARE_CLASSCIRCLE_IMAGE
                || loadType == ViewImageActivity.LOADTYPE_CHAT) {
            imageUrl = ImageUtils.getImageForType(imageUrl, "l");
            downLoad();
        } else {
            downLoad();
        }

        // Logs the URL after any rewrite.
        LogUtils.debug(TAG, "url：" + imageUrl);
    }

    private void showPic() {
        if (filePic == null) {
            ImageLoader.getImageLoader().loadNet(imageView, imageUrl,
                    new IImageLoader.Options(R.mipmap.jyt_loading_square, R.mipmap.jyt_icon_error));
        } else {
            ImageLoader.getImageLoader().loadStorage(imageView, filePic,
                    new IImageLoader.Options(R.mipmap.jyt_loading_square, R.mipmap.jyt_icon_error));
        }
    }

    private void downLoad() {
        try {
            // asFile makes Glide fetch the URL into its cache and hand back the File. Only
            // onResourceReady is overridden, so if the load fails the view keeps the loading image
            // set in onActivityCreated.
            Glide.with(context)
                    .asFile()
                    .load(imageUrl)
                    .placeholder(R.mipmap.jyt_loading_square)
                    .dontAnimate()
                    .into(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                            // Set before showPic so that showPic takes the loadStorage branch.
                            filePic = file;
                            showPic();
                        }
                    });

        } catch (Exception e) {
            // This catch only sees exceptions thrown while building the request; failures of the
            // asynchronous load never reach it.
            e.printStackTrace();
        }
    }

    // 处理图片扫描的结果
    private void dealQRResult() {

    }

}
