/*
 * Runs a camera QR-code scan screen that can also decode a QR image picked from the photo album.
 * The camera starts once the preview surface exists, and the crop frame on screen is mapped into
 * camera-resolution coordinates that are held in x, y, cropWidth and cropHeight. A live decode
 * result comes back through handleDecode, which returns it to the caller, while an album result is
 * decoded on a worker thread and passed to BaseActivityUtils. A small state machine in the state
 * field, driven by dark-light broadcasts and taps, shows or hides the flashlight button and stops
 * or restarts the scan-line animation.
 */
package zbar.lib;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.ImageContextUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.PermissionManager;
import com.velvotro.landing.utils.QrCodeUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import zbar.lib.camera.CameraManager;
import zbar.lib.decode.CaptureActivityHandler;
import zbar.lib.decode.InactivityTimer;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback
{
	private static final String TAG = CaptureActivity.class.getSimpleName();

	@InjectView(R.id.capture_containter)
	private RelativeLayout mContainer;
	@InjectView(R.id.capture_crop_layout)
	private RelativeLayout mCropLayout;
	@InjectView(R.id.capture_scan_line)
	private ImageView scanLine;
	/**
	 * Crop rectangle in camera-resolution pixels, not screen pixels; initCamera sets it each time
	 * the camera opens, and it stays 0 until then.
	 */
	private int x = 0;
	private int y = 0;
	private int cropWidth = 0;
	private int cropHeight = 0;

	private CaptureActivityHandler handler;
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private boolean hasReadPermission = false;
	@InjectView(R.id.rightBtn2)
	private Button albumSelectBtn;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	/**
	 * Request code for the album picker; onActivityResult matches it to route the picked image to
	 * QR decoding.
	 */
	private static final int QR_ALBUM = 2000;
	public static final String RESULT_QR_URL = "result_qr_url";
	public static final String IS_FROM_WEBVIEW = "is_from_webview";
	private boolean isFromWebView;
	// 手电筒状态
	private static final int DEFAULT = 0;
	private static final int SHOWING = 1;
	private static final int OPENED = 2;
	private static final int CLOSED = 3;
	private int state = DEFAULT;

	@InjectView(R.id.flashLightIv)
	private TextView flashLightTv;
	private boolean hasFlash = false;
	public static final String IS_DARK_LIGHT = "is_dark_light";
	private BroadcastReceiver darkLightReceiver ;
	private Drawable flashOpenDrawable, flashCloseDrawable;
	private static final float BEEP_VOLUME = 0.5F;

	private static final long VIBRATE_DURATION = 200L;

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public int getCropWidth()
	{
		return cropWidth;
	}

	public void setCropWidth(int cropWidth)
	{
		this.cropWidth = cropWidth;
	}

	public int getCropHeight()
	{
		return cropHeight;
	}

	public void setCropHeight(int cropHeight)
	{
		this.cropHeight = cropHeight;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			// 相册读取二维码
			case QR_ALBUM:
				// Only a "file" URI is decoded, because a plain filesystem path is passed on; any
				// other scheme falls through with no result and no message.
				Uri uri = data.getData();
				if ("file".equalsIgnoreCase(uri.getScheme()))
				{
					String photo_path = uri.getPath();
					// Decoding a whole image runs off the UI thread so the screen stays
					// responsive.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								String result = QrCodeUtils.handleQrCodeFromLocal(photo_path);
								if (Validators.isEmpty(result))
								{
									// A Toast needs a Looper on the calling thread, so this worker
									// prepares one and then blocks in loop() after queuing the
									// message.
									Looper.prepare();
									ToastUtils.displayTextShort(CaptureActivity.this, "未检测到二维码,请选择带二维码的图片");
									Looper.loop();
								}
								else
								{
									LogUtils.debug(TAG, "onActivityResult" + result);
									final String recode = recode(result);
									if (recode != null)
									{
										BaseActivityUtils.dealQRScanResult(CaptureActivity.this, getLoginedUser(), recode, isFromWebView);
										finish();
									}
									else
									{
										ToastUtils.displayTextShort(CaptureActivity.this, "图片格式有误");
									}
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}).start();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	/**
	 * If every character fits in ISO-8859-1, the text is taken to be GB2312 bytes that were read
	 * as Latin-1, so the bytes are re-decoded as GB2312; other text is returned unchanged, and ""
	 * is returned if a charset is unsupported.
	 */
	private String recode(String getstring1) {
		String formart = "";
		try {
			boolean ISO;
			ISO = Charset.forName("ISO-8859-1").newEncoder()
					.canEncode(getstring1);
			if (ISO) {
				formart = new String(getstring1.getBytes("ISO-8859-1"), "GB2312");
				LogUtils.debug(TAG, "ISO8859-1" + formart);
			} else {
				formart = getstring1;
				LogUtils.debug(TAG, "stringExtra" + getstring1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return formart;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_scanner);
		// Request code 3 is matched in onRequestPermissionsResult; before Android M, permissions
		// are granted at install, so access is assumed.
		hasReadPermission = PermissionManager.requestPermissions(CaptureActivity.this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 3);
		if (!hasReadPermission && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			hasReadPermission = true;

		initData();
		initTitle();
		initView();
		initReceiver();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			case 3:
				// Only the first grant result is read, since one permission was requested; an
				// empty array counts as a denial.
				if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					hasReadPermission = true;
				else
					hasReadPermission = false;
				break;
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	private void initData()
	{
		isFromWebView = getIntent().getBooleanExtra(IS_FROM_WEBVIEW, false);
	}
	
	private void initTitle()
	{
		title.setText("扫一扫");
		
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new NoDoubleClickListener()
		{
			@Override
			public void onNoDoubleClick(View v)
			{
				finish();
			}
		});
		
		albumSelectBtn.setVisibility(View.VISIBLE);
		albumSelectBtn.setText("相册");
		albumSelectBtn.setOnClickListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v)
			{
				if(!hasReadPermission)
					ToastUtils.displayTextShort(CaptureActivity.this, "没有文件读取权限，无法正常使用相册");
				else
					ImageContextUtils.getMediaStoreImageForSingle(CaptureActivity.this, QR_ALBUM);
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void initView()
	{
		CameraManager.init(getApplication());
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		hasFlash = hasFlash();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWith = dm.widthPixels;
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mCropLayout.getLayoutParams();
		// The crop frame is a square two-thirds of the screen width, for example 720×720 px on a
		// 1080 px wide screen.
		layoutParams.width = screenWith * 2 / 3;
		layoutParams.height = screenWith * 2 / 3;
		mCropLayout.setLayoutParams(layoutParams);
		
		flashOpenDrawable = getResources().getDrawable(R.drawable.scan_open_flashlight);
		flashCloseDrawable = getResources().getDrawable(R.drawable.scan_flashlight);
		flashLightTv.setOnClickListener(new NoDoubleClickListener()
		{
			@Override
			public void onNoDoubleClick(View v)
			{
				// A tap only toggles between SHOWING and OPENED; in DEFAULT or CLOSED the button
				// is hidden, and flashStatus just reapplies the current state.
				if(state == SHOWING)
				{
					openLight();
					state = OPENED;
				}
				else if(state == OPENED)
				{
					closeLight();
					state = CLOSED;
				}
				flashStatus();
			}
		});
	}

	private void initReceiver(){

		darkLightReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Broadcasts are ignored on devices without a flash, and while the light is on, so
				// a bright reading cannot hide the off button.
				if(isFinishing() || !hasFlash){
					return;
				}
				LogUtils.debug(TAG, "Receiver---state：" + state);
				if(state == OPENED){
					return;
				}
				boolean isDarkEnv = intent.getBooleanExtra(IS_DARK_LIGHT, false);
				if(state == DEFAULT || state == CLOSED){
					if(isDarkEnv){
						state = SHOWING;
						flashStatus();
					}
				} 
				else if(state == SHOWING)
				{
					// When the scene turns bright before the light is used, the button is hidden
					// and the scan line, stopped by SHOWING, is restarted.
					if(!isDarkEnv)
					{
						state = DEFAULT;
						flashStatus();
						startAnim();
					}
				}
			}
		};
		registerReceiver(darkLightReceiver, new IntentFilter(Constants.ACTION_DARK_LIGHT));
	}
	
	private ObjectAnimator animator;
	private void initAnimation(){
		// Built lazily on first start so the layout is measured; the line sweeps from the top of
		// the frame down to the frame height minus its own height, every 3 s, forever.
		animator = ObjectAnimator.ofFloat(scanLine, "translationY", 0f, mCropLayout.getLayoutParams().height - scanLine.getHeight());
		animator.setDuration(3000);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatMode(ObjectAnimator.RESTART);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
	}
	
	private void startAnim(){
		if(animator == null){
			initAnimation();
		}
		scanLine.setVisibility(View.VISIBLE);
		animator.start();
		
		LogUtils.debug(TAG, "扫描线startAnim");
	}
	
	private void stopAnim(){
		if(animator != null){
			animator.cancel();
		}
		scanLine.setVisibility(View.GONE);
		LogUtils.debug(TAG, "扫描线stopAnim");
	}
	
	private void openLight(){
		CameraManager.get().openLight();
	}
	
	private void closeLight(){
		CameraManager.get().offLight();
	}
	
	@SuppressWarnings("deprecation")
	private void flashStatus(){
		flashLightTv.setVisibility(View.VISIBLE);
		switch (state)
		{
			case SHOWING:
				flashLightTv.setText("轻触照亮");
				flashLightTv.setCompoundDrawablesWithIntrinsicBounds(null, flashCloseDrawable, null, null);
				stopAnim();
				break;
			case OPENED:
				flashLightTv.setText("轻触关闭");
				flashLightTv.setCompoundDrawablesWithIntrinsicBounds(null, flashOpenDrawable, null, null);
				stopAnim();
				break;
			case CLOSED:
				flashLightTv.setVisibility(View.INVISIBLE);
				startAnim();
				break;
			case DEFAULT:
			default:
				flashLightTv.setVisibility(View.INVISIBLE);
				break;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// On resume after a pause the surface may still exist, so the camera opens at once;
		// otherwise surfaceCreated opens it once the surface is ready.
		if (hasSurface)
		{
			initCamera(surfaceHolder);
		}
		else
		{
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is muted whenever the ringer is silent or on vibrate.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
		{
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (handler != null)
		{
			// Stops decoding and drops the handler, so getHandler returns null until initCamera
			// runs again.
			handler.quitSynchronously();
			handler = null;
		}
		// Resets the flash state and turns the light off before the driver closes, so a resumed
		// screen starts with the button hidden.
		state = DEFAULT;
		flashStatus();
		closeLight();
		CameraManager.get().closeDriver();
		stopAnim();
	}

	@Override
	protected void onDestroy()
	{
		inactivityTimer.shutdown();
		if(darkLightReceiver != null){
			unregisterReceiver(darkLightReceiver);
			darkLightReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Confirms a live scan with a beep and vibration, then hands the text back under RESULT_QR_URL
	 * with RESULT_OK and finishes.
	 */
	public void handleDecode(String result)
	{
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		Intent data = new Intent();
		data.putExtra(RESULT_QR_URL, result);
		setResult(RESULT_OK, data);
		finish();
	}

	private void initCamera(SurfaceHolder surfaceHolder)
	{
		try
		{
			CameraManager.get().openDriver(surfaceHolder);
			Point point = CameraManager.get().getCameraResolution();
			// The axes are swapped so the camera resolution lines up with the portrait layout.
			int width = point.y;
			int height = point.x;

			// Scales the on-screen frame into camera pixels; for example, container 1080×1920,
			// frame at (180, 400) sized 720×720, resolution point (1280, 720) gives x=120, y=266,
			// cropWidth=480, cropHeight=480.
			int x = mCropLayout.getLeft() * width / mContainer.getWidth();
			int y = mCropLayout.getTop() * height / mContainer.getHeight();

			int cropWidth = mCropLayout.getWidth() * width / mContainer.getWidth();
			int cropHeight = mCropLayout.getHeight() * height / mContainer.getHeight();

			setX(x);
			setY(y);
			setCropWidth(cropWidth);
			setCropHeight(cropHeight);
		}
		catch (IOException ioe)
		{
			// If the camera fails to open, no handler is made and the scan line does not start, so
			// nothing is decoded.
			return;
		}
		catch (RuntimeException e)
		{
			return;
		}

		// The handler is created only once per camera session; onPause clears it so the next open
		// makes a fresh one.
		if (handler == null)
		{
			handler = new CaptureActivityHandler(CaptureActivity.this);
		}
		startAnim();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{

	}

	public void surfaceCreated(SurfaceHolder holder)
	{

		// The flag guards against opening the camera twice, since onResume may already have done
		// it for an existing surface.
		if (!hasSurface)
		{
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		hasSurface = false;
	}

	public Handler getHandler()
	{
		return handler;
	}

	private void initBeepSound()
	{
		// The player is built only once, and only when beeping is allowed; if loading the sound
		// fails it stays null and playBeepSoundAndVibrate skips the beep.
		if (playBeep && mediaPlayer == null)
		{
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try
			{
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			}
			catch (IOException e)
			{
				mediaPlayer = null;
			}
		}
	}
	
	private boolean hasFlash()
	{
	    return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	private void playBeepSoundAndVibrate()
	{
		// The vibrate flag is set true in every onResume, so each successful scan vibrates for 200
		// ms.
		if (playBeep && mediaPlayer != null)
		{
			mediaPlayer.start();
		}
		if (vibrate)
		{
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mediaPlayer)
		{
			mediaPlayer.seekTo(0);
		}
	};
}
