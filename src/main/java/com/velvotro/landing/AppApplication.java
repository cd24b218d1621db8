/*
 * Bootstraps the app process: attachBaseContext stores a static context, loads the debug flag and,
 * below API 21 outside ":mini" processes, may open LoadResActivity and wait before installing
 * MultiDex. The wait polls needWait, which stays true until installFinish writes the current
 * classes2.dex digest into preferences named after the version name. onCreate repeats the ":mini"
 * check and then, in a fixed order, sets the locale, opens the database, ensures a unique key and
 * installs a crash handler. It then initialises analytics (main process only), the X5 web view,
 * image loading, OCR, push and global constants, and finally the audio converter.
 */
package com.velvotro.landing;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;

import com.norletia.camera.utils.AUtils;
import com.norletia.ocr.OCRManager;
import com.igexin.sdk.PushManager;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.velvotro.landing.activity.LoadResActivity;
import com.velvotro.landing.common.AppConstants;
import com.velvotro.landing.getui.GetuiIntentService;
import com.velvotro.landing.getui.GetuiPushService;
import com.velvotro.landing.helper.AlbumHelper;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.NetWorkUtils;
import com.velvotro.landing.utils.OSUtils;
import com.velvotro.landing.utils.bitmaploader.LocalImageLoaderFace;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class AppApplication extends Application{

	private static final String TAG = AppApplication.class.getSimpleName();

	//保存Context上下文
	private static Context context;

	/**
	 * Null before attachBaseContext runs; it holds the base context and is later replaced by the
	 * application context in onCreate for processes other than ":mini".
	 */
	public static Context getContext() {
		return context;
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Stored before anything else so static callers reached during the dex wait already get a
		// context.
		context = base;
		// Runs before the first log call so the debug setting from preferences applies to it.
		initDevMode(base);
		LogUtils.debug(TAG, "attachBaseContext");
		// On API 21 and above the runtime loads every dex file itself, so MultiDex is only
		// installed on older devices and never in a ":mini" process.
		if (!quickStart() && Build.VERSION.SDK_INT < 21) {
			// True on the first launch of a version, e.g. stored "" versus the digest read from
			// the APK, so LoadResActivity is shown while dexopt runs.
			if (needWait(base)) {
				waitForDexopt(base);
			}
			MultiDex.install(this);
		}

	}

	/**
	 * 是否为:mini进程启动，是则不继续加载Application
	 */
	public boolean quickStart()
	{
		// A substring test, so any process whose name contains ":mini" takes the quick path.
		if (getCurProcessName(this).contains(":mini"))
		{
			LogUtils.debug("loadDex", ":mini start!");
			return true;
		}
		return false;
	}

	/**
	 * dex2的sha1码
	 */
	public static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";

	/**
	 * 判断需不需要等待
	 */
	private boolean needWait(Context context) {
		String flag = get2thDexSHA1(context);
		LogUtils.debug("loadDex", "dex2-sha1 "+flag);
		// The preferences file is named after versionName, so a new version starts with no stored
		// digest and waits once again; MODE_MULTI_PROCESS makes a value written by another process
		// visible here.
		SharedPreferences sp = context.getSharedPreferences(getPackageInfo(context).versionName, MODE_MULTI_PROCESS);
		String saveValue = sp.getString(KEY_DEX2_SHA1, "");
		// Differs also when the digest could not be read (null), since the stored default is "".
		return !StringUtils.equals(flag, saveValue);
	}

	/**
	 * 获取classes2.dex SHA1值
	 */
	private String get2thDexSHA1(Context context) {
		ApplicationInfo ai = context.getApplicationInfo();
		String source = ai.sourceDir;
		try {
			// Reads the signed JAR manifest of the installed APK, which holds one attribute
			// section per entry.
			JarFile jar = new JarFile(source);
			java.util.jar.Manifest mf = jar.getManifest();
			Map<String, Attributes> map = mf.getEntries();
			// If there is no classes2.dex section this is null, the next line throws, and the
			// catch returns null.
			Attributes attributes = map.get("classes2.dex");
			return attributes.getValue("SHA1-Digest");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void installFinish(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(getPackageInfo(context).versionName, MODE_MULTI_PROCESS);
		// commit writes synchronously, so a process polling needWait sees the new digest on its
		// next check.
		sp.edit().putString(KEY_DEX2_SHA1, get2thDexSHA1(context)).commit();
	}

	/*
	 * 获取当前进程名
	 */
	public static String getCurProcessName(Context context)
	{
		try
		{
			// The running processes are matched by pid because that is the only identity known for
			// the current process.
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
					.getRunningAppProcesses())
			{
				if (appProcess.pid == pid)
				{
					return appProcess.processName != null ? appProcess.processName : "";
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a null process list, yields "" rather than null, so contains()
			// in quickStart never meets null.
			return "";
		}
		return "";
	}
	/**
	 * 启动LoadResActivity
	 */
	public void waitForDexopt(Context base) {
		Intent intent = new Intent();
		// Explicit component in this package, started from the non-activity base context.
		ComponentName componentName = new ComponentName(getPackageName(),
				LoadResActivity.class.getName());
		intent.setComponent(componentName);
		// Required when startActivity is called from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		base.startActivity(intent);
		long startWait = System.currentTimeMillis();
		// Caps the wait at 10 s; with the 200 ms sleep that is about 50 checks, after which
		// attachBaseContext goes on to MultiDex.install regardless.
		long waitTime = 10 * 1000;
		while (needWait(base)) {
			try {
				long nowWait = System.currentTimeMillis() - startWait;
				LogUtils.debug("loadDex", "wait ms :" + nowWait);
				if (nowWait >= waitTime) {
					return;
				}
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// An interrupt is logged and the loop continues polling.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取PackageInfo
	 */
	public static PackageInfo getPackageInfo(Context context)
	{
		PackageInfo pi = null;
		try
		{
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LogUtils.error("", e.getLocalizedMessage());
		}
		// An empty PackageInfo is returned instead of null so callers can read fields without a
		// null check.
		return new PackageInfo();
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.debug(TAG, "onCreate");
		//主进程代码执行
		if (!quickStart())
		{
			// From here on the static context is the application context rather than the base
			// context.
			context = getApplicationContext();
			BasicDao2.DEBUG = ApplicationConfigHelper.isAllowD();

			// Makes Arrays and Collections sort with the legacy merge sort, which does not throw
			// when a comparator breaks its contract.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

			// 语言设置为简体中文
			Resources resources = getResources();
			Configuration conf = resources.getConfiguration();
			conf.locale = Locale.TRADITIONAL_CHINESE;
			// The second assignment wins, so resources resolve for simplified Chinese.
			conf.locale = Locale.SIMPLIFIED_CHINESE;
			resources.updateConfiguration(conf, resources.getDisplayMetrics());

			// The version comes from a string resource; Integer.valueOf throws
			// NumberFormatException if it is not numeric.
			DBHelper.init(Integer.valueOf(getString(R.string.database_version)), "landing", this);
			LogUtils.debug(TAG, "数据库初始化完成");
			//App唯一标识
			PreferenceModel clientConfigs = PreferenceModel.instance(context);
			String unique_key = clientConfigs.getString("unique_key", "");
			// Created only once and then persisted, so later launches reuse the same key.
			if (Validators.isEmpty(unique_key)) {
				unique_key = UUIDUtils.createId();
				clientConfigs.putString("unique_key", unique_key);
			}
			// 设置异常处理
			initExceptionHandler();
			// Analytics start only when this process is the main one.
			if (shouldInit()){
				initUMeng();
			}
			initTencentX5WebView();

			// 初始化图片库
			initImage();

			// 初始化拍易批
			initPaiYiPai();

			// 初始化推送
			initPush();

			// app全局变量
			initAppConstants();
			// 初始化音频转换器
			initAudioConverter();
		}
	}

	/**
	 * 程序异常处理器
	 */
	private void initExceptionHandler(){
		// Captured before replacement so the previous handler can still be delegated to.
		final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler(){
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				// handleException returns true for every non-null throwable, so the previous
				// handler only runs for a null throwable when one was set.
				if (handleException(throwable) || defaultUncaughtExceptionHandler == null) {
					try {
						// Gives the toast thread time to show its message before the process dies.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						LogUtils.error("error.out", e);
					}
					FileUtils.saveErrorLog("DEAD", throwable, AppApplication.this);
					// The log is saved first, then the process is killed; System.exit follows in
					// case the kill has not yet ended the thread.
					Process.killProcess(Process.myPid());
					System.exit(1);
				} else {
					defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
				}
			}
			/**
			 * 自定义错误处理,提示用户并记录错误日志.
			 *
			 * @return true:如果处理了该异常信息;否则返回false.
			 */
			private boolean handleException(final Throwable exception) {
				if(exception == null){
					return false;
				}

				String tipString = "很抱歉，程序出现异常，即将退出。";

				// Out-of-memory errors get their own message; every other throwable gets the
				// general one.
				if(exception instanceof OutOfMemoryError){
					tipString = "很抱歉，程序内存溢出崩溃，即将退出。";
				}

				final String tip = tipString;
				Thread thread = new Thread() {
					public void run() {
						try {
							// A Toast needs a Looper on its thread; loop() keeps this thread alive
							// so the toast can be shown.
							Looper.prepare();
							Toast.makeText(getApplicationContext(),
									tip, Toast.LENGTH_LONG).show();
							Looper.loop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				thread.setName("AppApplication");
				thread.start();
				LogUtils.error("error.out", "检测到严重错误，程序即将退出", exception);
				return true;
			}
		};

		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
	}

	/**
	 * 友盟初始化
	 */
	private void initUMeng(){
		LogUtils.debug(TAG,"初始化友盟");
		// 友盟是否能输出日志，开发模式下才能输出日志
		UMConfigure.setLogEnabled(ApplicationConfigHelper.isDevMode());
		LogUtils.debug(TAG,"友盟是否能输出日志："+UMConfigure.isDebugLog());
		UMConfigure.init(getApplicationContext(), 1,"" );
		// 普通统计场景
		MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	/**
	 * 判断当前进程是否为主进程
	 */
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			// The main process is the one whose name equals the package name; secondary processes
			// carry a ":" suffix.
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	private void initTencentX5WebView() {
		QbSdk.initX5Environment(this, new QbSdk.PreInitCallback(){
			@Override
			public void onCoreInitFinished() {
				LogUtils.debug(TAG, "X5内核初始化完成");
			}

			@Override
			public void onViewInitFinished(boolean b) {
				LogUtils.debug(TAG, "X5内核初始化是否成功：" + b);
			}
		});
	}


	/**
	 * 初始化图片库
	 */
	private void initImage() {
		// StrictMode VM policy is only touched on API 24 and above.
		if (Build.VERSION.SDK_INT >= 24) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
		AlbumHelper.getHelper().init(this);
		LocalImageLoaderFace.init(this);
	}

	/**
	 * 初始化拍易批
	 */
	private void initPaiYiPai() {
		// 拍易批
		AUtils.init(this);
		OCRManager.init(this);
	}

	/**
	 * 初始化推送
	 */
	private void initPush() {
		//是否支持第三方推送
		boolean isSupportOtherPush = AreaPackageConfig.isSupportOtherPush();
		LogUtils.debug(TAG,"是否支持第三方推送："+isSupportOtherPush);
		// When third-party push is not supported, Getui is the only push service.
		if(!isSupportOtherPush){
			//个推推送
			PushManager.getInstance().initialize(getApplicationContext(), GetuiPushService.class);
			PushManager.getInstance().registerPushIntentService(getApplicationContext(), GetuiIntentService.class);
		}else{
			LogUtils.debug(TAG,"当前系统："+OSUtils.getRomType().getName());
			// MIUI registers Xiaomi push in the main process only, EMUI registers nothing, FLYME
			// registers Meizu, OPPO uses Getui only if OPPO push is unsupported, and any other ROM
			// uses Getui.
			if (OSUtils.getRomType() == OSUtils.ROM_TYPE.MIUI) {
				// 小米推送，只在主进程注册
				if(shouldInit()){
					String appId = getResources().getString(R.string.xiaoMiAppId);
					String appKey = getResources().getString(R.string.xiaoMiAppKey);
					MiPushClient.registerPush(this, appId, appKey);
					// 打开Log
					if(ApplicationConfigHelper.isDevMode()){
						LoggerInterface newLogger = new LoggerInterface() {
							@Override
							public void setTag(String tag) {
							}
							@Override
							public void log(String content, Throwable t) {
								LogUtils.debug(TAG, content, t);
							}
							@Override
							public void log(String content) {
								LogUtils.debug(TAG, content);
							}
						};
						Logger.setLogger(this, newLogger);
					}
				}
			}else if(OSUtils.getRomType() == OSUtils.ROM_TYPE.EMUI) {
				// 华为系统：此处不做推送初始化
			}else if (OSUtils.getRomType() == OSUtils.ROM_TYPE.FLYME) {
				// 魅族推送
				String appId = getResources().getString(R.string.meiZuAppId);
				String appKey = getResources().getString(R.string.meiZuAppKey);
				com.meizu.cloud.pushsdk.PushManager.register(this, appId,appKey);

			}else if(OSUtils.getRomType() == OSUtils.ROM_TYPE.OPPO){
				// 支持oppo推送时不接入个推
				if (!com.coloros.mcssdk.PushManager.isSupportPush(getApplicationContext())) {
					PushManager.getInstance().initialize(getApplicationContext(), GetuiPushService.class);
					PushManager.getInstance().registerPushIntentService(getApplicationContext(), GetuiIntentService.class);
				}
			}else{
				//个推推送
				PushManager.getInstance().initialize(getApplicationContext(), GetuiPushService.class);
				PushManager.getInstance().registerPushIntentService(getApplicationContext(), GetuiIntentService.class);
			}
		}
	}
	/**
	 * 初始化内存中的值
	 */
	private void initAppConstants() {
		// The version name is kept in memory and in system preferences under "app.version".
		AppConstants.appVersion = this.getResources().getString(R.string.appVerName);
		//  存储到配置文件中
		PreferenceModel.instance(getApplicationContext()).saveSystemProperties("app.version", AppConstants.appVersion, Types.STRING);
		AppConstants.netType = NetWorkUtils.getNetType(getApplicationContext());
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Values are captured once at start-up and are not refreshed on configuration changes.
		AppConstants.screenWidth = dm.widthPixels;
		AppConstants.screenHeight = dm.heightPixels;
		AppConstants.scaledDensity = dm.scaledDensity;
	}
	/**
	 * 初始化音频转换器
	 */
	private void initAudioConverter() {
		// The library loads asynchronously; both outcomes are only logged, so a failure does not
		// stop start-up.
		AndroidAudioConverter.load(this, new ILoadCallback() {
			@Override
			public void onSuccess() {
				LogUtils.debug(TAG, "AndroidAudioConverter的so加载成功");
			}
			@Override
			public void onFailure(Exception error) {
				LogUtils.debug(TAG, "AndroidAudioConverter的so加载失败");
			}
		});
	}

	private void initDevMode(Context context) {
		// Defaults to false when the flag has never been saved.
		boolean isDebugOpen = PreferenceModel.instance(context).getBoolean("isDebugOpen", false);
		ApplicationConfigHelper.setProperties(isDebugOpen);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	public void onTerminate() {
		LogUtils.warn(TAG, "注意蓝叮app被结束！！！");
		super.onTerminate();
	}
	
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtils.warn(TAG, "注意低内存状态！！！");
	}
	
	
}
