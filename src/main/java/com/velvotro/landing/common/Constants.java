/*
 * Holds broadcast action names built on one shared prefix, and the app's directory paths on
 * external storage.
 */
package com.velvotro.landing.common;

import android.os.Environment;

/**
 * 广播、本地目录等常量
 */
public abstract class Constants {

	/**
	 * The prefix ends with a dot, so, for example, NOTIFICATION_BROADCAST is
	 * com.velvotro.landing.action.notification.
	 */
	private static final String ACTION_PRE = "com.velvotro.landing.action.";

	/** 新消息通知（int参数new_msg为NewMsgTypeEnum的值） */
	public static final String NOTIFICATION_BROADCAST = ACTION_PRE + "notification";
	/** 账号在其它地方登录 */
	public static final String ACTION_WEIXIN_LOGIN_IN_OTHER = ACTION_PRE + "login.in.other";
	/** 通讯录有变化 */
	public static final String ACTION_UPDATE_CONTACT = ACTION_PRE + "update.contact";
	/** 网页中从相册识别二维码的结果 */
	public static final String ACTION_WEBVIEW_SCAN_QRCODE = ACTION_PRE + "webview.scan.qrcode";
	/** 扫码时环境光线变暗 */
	public static final String ACTION_DARK_LIGHT = ACTION_PRE + "dark.light";
	/** 班级圈消息已删除 */
	public static final String CLAZZ_SHARE_DELETE = ACTION_PRE + "clazz.share.delete";
	/** 班级圈消息点赞、评论有变化 */
	public static final String CLAZZ_SHARE_PRAISE_AND_COMMENT_UPDATE = ACTION_PRE + "clazz.share.praise.comment.update";
	/** 班级圈消息发送成功 */
	public static final String CLAZZ_WRITE_NOTICE_SUCCESS = ACTION_PRE + "clazz.write.notice.success";
	/** 班级圈消息发送失败 */
	public static final String CLAZZ_WRITE_NOTICE_FAILED = ACTION_PRE + "clazz.write.notice.failed";

	/** 分享到微信的缩略图大小上限（KB） */
	public static final double SHARE_WX_ZOOM_PIC_VAL = 32;

	/** 应用根目录，以下目录都以"/"结尾 */
	public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/landing/";
	/**
	 * Every path derives from APP_DIR, which is read from Environment once, when the class
	 * initialises. Each path ends in "/", so IMAGE_PATH_TEMP is APP_DIR + "image/temp/" and a file
	 * name appends directly.
	 */
	public static final String LOG_OUT_PATH = APP_DIR + "log/";
	public static final String IMAGE_DIR = APP_DIR + "image/";
	public static final String IMAGE_PATH_TEMP = IMAGE_DIR + "temp/";
	public static final String IMAGE_DOWN_LOAD = IMAGE_DIR + "download/";
	public static final String CLASS_IMAGE_PATH = IMAGE_DIR + "class/";
	public static final String GLIDE_CACHE_DIR = IMAGE_DIR + "glide/";
	/**
	 * Voice and video paths sit directly under APP_DIR rather than under IMAGE_DIR.
	 */
	public static final String VOICE_PATH_CLASS = APP_DIR + "voice/class/";
	public static final String VIDEO_PATH = APP_DIR + "video/";
	public static final String EXCEL_PATH = APP_DIR + "excel/";
}
