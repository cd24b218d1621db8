/*
 * Shows one image in a zoomable PhotoView, first downloading it to Glide's cache and then
 * displaying the cached file. A tap closes the hosting activity. A long press collects a save
 * action and runs a QR decode on the shown bitmap in the background. Only when that decode
 * finishes does a choice dialog open, with a QR action added when a code was found. Menu labels
 * and click listeners live in two parallel lists rebuilt on each long press, so their order must
 * stay matched.
 */
package com.velvotro.landing.activity.viewimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velvotro.landing.R;
import com.velvotro.landing.adapter.ChooseListViewDialogAdapter;
import com.velvotro.landing.asynctask.DecodeQrAsyncTask;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.photoview.PhotoView;
import com.velvotro.landing.photoview.PhotoViewAttacher.OnViewTapListener;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.BitmapUtils;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.GlideUtil;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.view.ChooseListViewDialog;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewImageFragment extends Fragment {

	private static final String IMAGE_URL = "image.url";
	private static final String LOAD_TYPE = "load.type";

	private final String TAG = getClass().getSimpleName();

	private String imageUrl;

	private PhotoView imageView;

	/**
	 * Bitmap taken from the shown drawable at a long press; used for QR decoding and as the
	 * fallback when saving.
	 */
	private Bitmap bitmapForSave;

	private Activity context;

	/**
	 * Decoded QR text from the last long press, reset to null at its start.
	 */
	private String result;

	private LoginedUser loginedUser;

	private ChooseListViewDialogAdapter adapter;

	/**
	 * Labels and listeners share indexes: dialog item i runs listener i.
	 */
	private List<String> itemNameList = new ArrayList<String>();

	private List<OnClickListener> itemClickList = new ArrayList<OnClickListener>();

	private int loadType;
	/**
	 * Cached file from the finished download; null until Glide delivers it.
	 */
	private File filePic;

	/**
	 * The arguments bundle keeps the URL and load type when the fragment is recreated.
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
		loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();

		imageUrl = getArguments().getString(IMAGE_URL);
		loadType = getArguments().getInt(LOAD_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.viewimage_fragment, container, false);
		imageView = (PhotoView) v.findViewById(R.id.imageView);

		imageView.setOnViewTapListener(new OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				context.finish();
			}
		});

		imageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Clearing both lists and the old result first keeps a second long press from
				// doubling the menu entries.
				result = null;
				itemNameList.clear();
				itemClickList.clear();
				itemNameList.add("保存图片");

				// Each Glide drawable type exposes its bitmap differently; for a GIF only the
				// first frame is used.
				final Drawable drawable = imageView.getDrawable();
				if (drawable instanceof GlideBitmapDrawable) {
					bitmapForSave = ((GlideBitmapDrawable) drawable).getBitmap();
				} else if (drawable instanceof GifDrawable) {
					bitmapForSave = ((GifDrawable) drawable).getFirstFrame();
				} else if (drawable instanceof BitmapDrawable) {
					bitmapForSave = ((BitmapDrawable) drawable).getBitmap();
				}

				OnClickListener onClickListenr = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file name is the current time in milliseconds, so repeated saves
						// produce different files.
						String saveUrl = Constants.IMAGE_DOWN_LOAD + (new Date()).getTime() + ".jpg";
						boolean isSuccess;
						if (filePic != null) {
							isSuccess = BitmapUtils.savePicCache2FileName(filePic.getPath(), saveUrl);
						} else {
							isSuccess = BitmapUtils.saveBitmap2FileName(bitmapForSave, saveUrl);
						}
						if (isSuccess) {
							// Asks the media scanner to index the new file so galleries can list
							// it.
							MediaScannerConnection.scanFile(context, new String[] { saveUrl }, null, null);
							ToastUtils.displayTextShort(context, "成功保存到相册");
						} else {
							ToastUtils.displayTextShort(context, "图片保存失败");
						}
					}
				};
				itemClickList.add(onClickListenr);

				// The dialog is not shown here; it opens from the decode task's success or failure
				// callback.
				decodeImage(bitmapForSave);

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		return v;
	}

	private void decodeImage(Bitmap bitmap) {

		DecodeQrAsyncTask task = new DecodeQrAsyncTask();

		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results result) {
				// Kept for dealQRResult, which runs later when the user taps the QR entry.
				ViewImageFragment.this.result = (String) result.getObject();
				LogUtils.debug(TAG, "是二维码图片");
				// The activity may have closed while decoding ran; the dialog is then skipped.
				if (context.isFinishing()) {
					return;
				}
				// Appended after the save entry as item 1, with its listener added at the same
				// index just below.
				itemNameList.add("识别图中二维码");
				OnClickListener onClickListenr = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dealQRResult();
					}
				};
				itemClickList.add(onClickListenr);
				initDialog();
			}
		});

		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				LogUtils.debug(TAG, "不是二维码图片");
				if (context.isFinishing()) {
					return;
				}
				initDialog();
			}
		});

		task.execute(bitmap);
	}

	private void initDialog() {

		adapter = new ChooseListViewDialogAdapter(context, itemNameList, itemClickList);

		ChooseListViewDialog.Builder builder = new ChooseListViewDialog.Builder(context);

		builder.setItems(adapter);
		Dialog dialog = builder.createNew();

		dialog.show();
		LayoutParams lp = dialog.getWindow().getAttributes();

		// The window width becomes 600 converted by DisplayUtils.getRealPx, applied after show().
		lp.width = (int) DisplayUtils.getRealPx(600);
		dialog.getWindow().setAttributes(lp);

	}

	/**
	 * 处理二维码识别结果
	 */
	private void dealQRResult() {
		if (Validators.isEmpty(result)) {
			Looper.prepare();
			ToastUtils.displayTextShort(context, "未检测到二维码,请选择带二维码的图片!");
			Looper.loop();
		} else {
			// The text may be re-read as GB2312 before it goes to the QR handler, after which the
			// viewer closes.
			final String realResult = recode(result);

			if (realResult != null) {
				BaseActivityUtils.dealQRScanResult(context, loginedUser, realResult, false);
				context.finish();
			} else {
				ToastUtils.displayTextShort(context, "图片格式有误");
			}
		}
	}

	/**
	 * 转换可能出现乱码的二维码内容
	 */
	private String recode(String str) {
		String formart = "";

		try {
			// If every character fits ISO-8859-1, those bytes are re-read as GB2312, turning
			// byte-per-char text into Chinese characters; plain ASCII such as "abc" comes out
			// unchanged, since GB2312 keeps ASCII bytes as they are.
			boolean ISO = Charset.forName("ISO-8859-1").newEncoder().canEncode(str);
			if (ISO) {
				formart = new String(str.getBytes("ISO-8859-1"), "GB2312");
				LogUtils.debug(TAG, "ISO8859-1：" + formart);
			} else {
				formart = str;
				LogUtils.debug(TAG, "stringExtra：" + str);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If a charset is unsupported, the exception leaves formart as the empty string.
		return formart;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 设置默认图片
		imageView.setImageResource(R.drawable.loading_square);
		// Load types 2 and 4 ask ImageUtils for the "l" variant of the URL before downloading;
		// types 1, 3 and the default 0 use it unchanged.
		switch (loadType) {
		case ViewImageActivity.LOADTYPE_SHARE_CLASSCIRCLE_IMAGE:
		case ViewImageActivity.LOADTYPE_CHAT:// 大图
			imageUrl = ImageUtils.getImageForType(imageUrl, "l");
			downLoad();
			break;
		default:
			downLoad();
		}
		LogUtils.debug(TAG,"url："+imageUrl);
	}

	/**
	 * Displays the downloaded file when present, otherwise loads the URL through GlideUtil.
	 */
	private void showPic() {
		if (filePic == null) {
			GlideUtil.getInstance().loadImage(context, imageView, imageUrl, true, R.drawable.loading_square, R.drawable.icon_error, false, 0);
		} else {
			Glide.with(context)
					.load(filePic)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.loading_square)
					.dontAnimate()
					.error(R.drawable.icon_error)
					.into(new SimpleTarget<GlideDrawable>() {
						@Override
						public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
							imageView.setImageDrawable(resource);
						}
					});
		}
	}

	private void downLoad() {
		// downloadOnly stores the original bytes in Glide's cache and yields that file, which then
		// backs both display and saving.
		try {
			Glide.with(context)
					.load(imageUrl)
					.downloadOnly( new SimpleTarget<File>() {
						@Override
						public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
							filePic = resource;
							showPic();
						}

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							// On failure filePic stays null, so saving falls back to the bitmap of
							// the drawable being shown.
							super.onLoadFailed(e, errorDrawable);
							// 加载失败应该显示的图片
							imageView.setImageResource(R.drawable.icon_error);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
