/*
 * Starts activities that supply images: the system gallery, the app's own PhoneAlbumActivity for
 * single or multiple choice, the camera writing to a new temp JPEG, and the crop action writing to
 * a given path. Each launch uses startActivityForResult, so the image arrives in the caller's
 * onActivityResult under the given requestCode. The camera path is also stored in preferences
 * under "take.pic.temp.url" just before launch, to be read back when the result comes in. Launch
 * errors are caught in every method except getCutImage.
 */
package com.selmelia.jyt.tool.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.activity.album.PhoneAlbumActivity;

import java.io.File;

/**
 * 加载本地（相册，拍照）图片工具
 */
public abstract class ImageContextUtils {

    /**
     * 获得系统的图库的图片
     *
     * @param activity
     * @param requestCode
     */
    public static void getMediaStoreImage(Activity activity, int requestCode) {
        try {
            // ACTION_PICK on the external images URI lets the user choose from the gallery; when
            // no app handles it the exception is only printed and the caller gets no result.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从相册选择一张图片
     *
     * @param activity
     * @param requestCode
     */
    public static void getMediaStoreImageForSingle(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent();
            // The boolean extra "param.if.multiple.choice" set to false requests single selection.
            intent.setClass(activity, PhoneAlbumActivity.class);
            intent.putExtra("param.if.multiple.choice", false);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the Activity version, but the result is delivered to this fragment's
     * onActivityResult, and the fragment supplies the context for the intent.
     */
    public static void getMediaStoreImageForSingle(Fragment fragment, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setClass(fragment.getContext(), PhoneAlbumActivity.class);
            intent.putExtra("param.if.multiple.choice", false);
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiple choice, with the selection limit passed under "param.limitselect".
     */
    public static void getMediaStoreImageForMulti(Activity activity, int requestCode, int limitSelect) {
        try {
            Intent intent = new Intent();
            intent.setClass(activity, PhoneAlbumActivity.class);
            intent.putExtra("param.if.multiple.choice", true);
            intent.putExtra("param.limitselect", limitSelect);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As above, plus allowzero under "param.alllow.zero", spelled as the key is.
     */
    public static void getMediaStoreImageForMulti(Activity activity, int requestCode, int limitSelect,boolean allowzero) {
        try {
            Intent intent = new Intent();
            intent.setClass(activity, PhoneAlbumActivity.class);
            intent.putExtra("param.if.multiple.choice", true);
            intent.putExtra("param.limitselect", limitSelect);
            intent.putExtra("param.alllow.zero", allowzero);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用系统拍照功能获得图片
     *
     * @param activity
     * @param requestCode
     * @return
     */
    public static Result<Uri> getImageFromCamera(Activity activity, int requestCode) {
        // The Uri is set before the permission check, so a filled Result comes back even when the
        // camera never starts.
        Result<Uri> result = new Result<Uri>();
        String tempDir = FileUtils.getTempImageDir(JytApplication.getContext());
        String tempImagePath = null;
        try {
            File tempSaveDir = new File(tempDir);
            if (!tempSaveDir.exists()) {
                tempSaveDir.mkdirs();
            }

            // The path is joined by plain concatenation, so the directory string from
            // getTempImageDir must end with a separator; the UUID gives each capture its own file.
            tempImagePath = tempDir + UUIDUtils.createId() + ".jpg";
            Uri uri = Uri.fromFile(new File(tempImagePath));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            result.setValue(uri);
            // Below API 23 permissions are granted at install, so the runtime check is skipped
            // there. The path is saved to preferences before launching so it can be read after the
            // camera returns.
            if (PermissionManager.isAllowed(activity, "android.permission.CAMERA") || Build.VERSION.SDK_INT < 23) {
                PreferenceModel.instance(JytApplication.getContext()).putString("take.pic.temp.url", tempImagePath);
                activity.startActivityForResult(intent, requestCode);
            } else {
                ToastUtils.displayTextShort(activity, "没有相机权限，无法正常使用拍照");
            }
        } catch (Exception e) {
            // Any failure here shows the same no-camera-permission toast as the denied case.
            e.printStackTrace();
            ToastUtils.displayTextShort(activity, "没有相机权限，无法正常使用拍照");
        }
        return result;
    }


    public static void getCutImage(Activity activity, Uri uri, int requestCode,String savePath){
        // Without a source image nothing is launched and the caller gets no result for
        // requestCode.
        if(uri == null){
            return;
        }
        File file = new File(savePath);

        // Creates the output's parent directory so the crop app can write to savePath.
        File tempSaveDir = file.getParentFile();
        if (!tempSaveDir.exists()) {
            tempSaveDir.mkdirs();
        }
        // Unlike the picker methods, this launch has no try/catch, so a device without a handler
        // for this action throws to the caller.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*"); // uri是已经选择的图片Uri

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);// 裁剪框比例

        // A fixed 640x640 output matches the 1:1 crop box; return-data false means the image is
        // read from savePath rather than from the result intent.
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);// 输出图片大小
        intent.putExtra("scale", true);//可缩放
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));// 指定图片输出地址
        intent.putExtra("return-data", false);

        activity.startActivityForResult(intent,requestCode);
    }
}
