/*
 * Starts the screens that supply images: the system gallery, the app's album screen in single or
 * multiple choice mode, the camera, and the system crop screen. Each method only launches an
 * activity for a result under the given request code. The chosen or captured image then arrives in
 * the caller's onActivityResult. Most launch failures are caught and printed rather than thrown.
 */
package com.velvotro.landing.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.velvotro.landing.AppApplication;
import com.velvotro.landing.activity.album.PhoneAlbumActivity;
import com.velvotro.landing.common.Constants;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;

public abstract class ImageContextUtils {

	public static void getMediaStoreImage(Activity activity, int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * 相册获取图片
     * @param activity
     * @param requestCode
     */
    public static void getMediaStoreImageForSingle(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setClass(activity,PhoneAlbumActivity.class);
            intent.putExtra("param.if.multiple.choice", false);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 相册获取图片
     * @param fragment
     * @param requestCode
     */
    public static void getMediaStoreImageForSingle(Fragment fragment, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setClass(fragment.getContext(),PhoneAlbumActivity.class);
            intent.putExtra("param.if.multiple.choice", false);
            // Starting from the fragment sends the result to the fragment's own onActivityResult.
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static void getMediaStoreImageForMulti(Activity activity, int requestCode, int maxSize) {
		try {
			Intent intent = new Intent();
            intent.setClass(activity,PhoneAlbumActivity.class);
            intent.putExtra("param.if.multiple.choice", true);
			intent.putExtra("param.limitselect", maxSize);
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Result<Uri> getImageFromCamera(Activity activity, int requestCode) {
		Result<Uri> result = new Result<Uri>();
		try {
			// The temp folder is created first so the camera has a place to write. Each capture
			// gets a fresh UUID file name, so earlier photos are not overwritten.
			File file = new File(Constants.IMAGE_PATH_TEMP);
			if (!file.exists()) {
				file.mkdirs();
			}
			String filePath = Constants.IMAGE_PATH_TEMP +  UUIDUtils.createId() + ".jpg" ;
			Uri uri = Uri.fromFile(new File(filePath));

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			// The Uri is returned even when the camera is not started, so a caller cannot tell
			// from it alone whether a photo was taken.
			result.setValue(uri);

			boolean isOk  = PermissionManager.isAllowed(activity,Manifest.permission.CAMERA);
			// Runtime permissions exist only from API 23, so below that the camera is started
			// without the check.
			if(!isOk && Build.VERSION.SDK_INT >= 23) {
				ToastUtils.displayTextShort(activity,"没有摄像头权限，无法正常使用拍照");
			}else{
				// The path is saved before launching, so it can be read back under
				// take.pic.temp.url when the result arrives.
				PreferenceModel.instance(AppApplication.getContext()).putString("take.pic.temp.url",filePath);
				activity.startActivityForResult(intent, requestCode);
			}

		} catch (Exception e) {
			e.printStackTrace();

			ToastUtils.displayTextShort(activity,"没有摄像头权限，无法正常使用拍照");
		}
		return result;
	}

	public static void getCutImage(Activity activity, Uri uri, int requestCode, String outPutStr) {
		if (uri == null) {
			return;
		}
		File file = new File(outPutStr);
		File fileDir = file.getParentFile();
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		
		// Asks for a 1:1 crop scaled to 640 by 640 pixels and written to outPutStr. return-data
		// false keeps the bitmap out of the result intent, so the caller reads the file instead.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("output", Uri.fromFile(file));
		intent.putExtra("return-data", false);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
