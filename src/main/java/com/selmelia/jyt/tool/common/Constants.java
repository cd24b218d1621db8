/*
 * Gathers shared values for the tool layer: log file names, paging sizes, permission prompt texts,
 * WebView markers, bracketed emoticon tokens, broadcast action names, file extensions, image size
 * suffixes and notification channel settings. Everything here is either a compile-time constant or
 * a static array read by name from elsewhere. Changing a value therefore changes what other code
 * writes, matches or sends.
 */
package com.selmelia.jyt.tool.common;

public class Constants {

	//debug日志文件
	public static final String LOGOUT_DEBUG = "debug.out";
	//异常日志文件
	public static final String LOGOUT_ERROR = "error.out";
	//日志表
	public static final String LOG_FILE = "log.txt";

	//对响应的处理文件
	public static final String SOCKET_RESP_LOG = "socketResp.log";

	//yun返回值日志
	public static final String YUN_RESP_LOG = "yunResp.log";

	//最大显示消息
	public static final int JYT_CHAT_PAGE_SIZE = 30;

	// api加密私钥
	public static final String API_SECRET_KEY =  "YOUR_API_SECRET_KEY";

	//操作结果
	public static final String OK = "1";
	/**
	 * OK and TRUE are strings, so results are compared as text, for example "1".equals(value),
	 * rather than as numbers or booleans.
	 */
	public static final String TRUE = "true";

	//拍照权限提示
	public static final String NO_TAKE_PHOTO_PERMISSION_TIP = "没有相机权限，无法正常使用拍照";
	//扫一扫权限提示
	public static final String NO_SCAN_PERMISSION_TIP = "没有相机权限，无法正常使用扫一扫";
	//麦克风权限提示
	public static final String NO_VOICE_PERMISSION_TIP = "没有麦克风权限，无法正常使用录音";
	//相册权限提示
	public static final String NO_ALBUM_PERMISSION_TIP = "没有文件读写权限，无法正常使用相册";
	//更新提示
	public static final String COMMON_UPDATE_TIP = "当前版本过低，请升级到最新版本";
	//web专用
	public static final String WEBVIEW_USERAGENT = "landing";
	public static final String WEBVIEW_APP = "app";
	public static final String WEBVIEW_USERID = "userId";
	public static final String WEBVIEW_VERSION = "ldver";

	/**
	 * Each entry is a token wrapped in square brackets: mostly names written as Unicode escapes,
	 * plus a few ASCII ones such as [OK] and [NO]. The array is public and mutable, so code can
	 * index into it. Appending keeps existing positions, while inserting or removing an entry
	 * shifts every later entry.
	 */
	public static final String[] imageNames = new String[] { "[\u5472\u7259]", "[\u8c03\u76ae]", "[\u6d41\u6c57]", "[\u5077\u7b11]",
			"[\u518d\u89c1]", "[\u5927\u54ed]", "[\u5618]", "[\u9177]", "[\u6293\u72c2]", "[\u59d4\u5c48]",
			"[\u5f97\u610f]", "[\u5410]", "[\u5fae\u7b11]", "[\u732a]", "[\u73ab\u7470]", "[\u4fbf\u4fbf]",
			"[\u70b8\u5f39]", "[\u83dc\u5200]", "[\u7231\u5fc3]", "[\u5f3a]", "[\u5f31]", "[\u63e1\u624b]",
			"[\u80dc\u5229]", "[\u62b1\u62f3]", "[\u51cb\u8c22]", "[\u74e2\u866b]", "[\u52fe\u5f15]", "[OK]",
			"[\u7231\u4f60]", "[\u5496\u5561]", "[\u5f00\u5fc3]", "[\u9ad8\u5174]", "[\u563b\u563b]", "[\u5927\u7b11]",
			"[\u7b11cry]", "[\u5c0f\u6837]", "[\u5514]", "[\u5fe7\u4f24]", "[\u723d]", "[\u795e\u6c14]",
			"[\u5acc\u5f03]", "[\u54ed]", "[\u60ca]", "[\u82b1\u75f4]", "[\u98de\u543b]", "[\u5446]", "[\u5446\u4f4f]",
			"[\u5413\u50bb\u4e86]", "[\u6050\u6016]", "[\u4e0d\u8981]", "[\u56f0\u4e86]", "[\u53e3\u7f69]",
			"[\u751f\u6c14]", "[\u6076\u9b54]", "[\u8179\u9ed1\u7b11]", "[\u53cc\u773c]", "[\u7761\u89c9]", "[\u5bb6]",
			"[\u8df3\u821e]", "[\u732a\u5934]", "[\u72d7]", "[\u98df\u6307]", "[\u8036]", "[\u6210\u4ea4]",
			"[\u63cd\u4f60]", "[\u68d2]", "[\u808c\u8089]", "[\u6325\u624b]", "[\u51fb\u638c]", "[\u4fdd\u4f51]",
			"[\u4e0b\u5348\u8336]", "[\u51b0\u6dc7\u6dcb]", "[\u897f\u74dc]", "[\u5403\u9762]", "[\u86cb\u7cd5]",
			"[\u7389\u7c73]", "[\u9e21\u817f]", "[\u5403\u836f]", "[\u8db3\u7403]", "[\u7bee\u7403]", "[\u9a91\u8f66]",
			"[\u98de\u673a]", "[\u7ea2\u5fc3]", "[\u5fc3\u5f62\u793c]", "[\u793c\u7269]", "[\u5723\u8bde\u6811]",
			"[\u5e86\u795d]", "[\u5723\u8bde\u8001\u4eba]", "[blingbling]", "[\u82b1\u74e3]", "[\u7eff\u53f6]",
			"[\u96ea\u82b1]", "[\u4e00\u767e\u5206]", "[\u7c91\u7c91]", "[\u6487\u5634]", "[\u8272]", "[\u53d1\u5446]",
			"[\u6d41\u6cea]", "[\u5bb3\u7f9e]", "[\u95ed\u5634]", "[\u7761]", "[\u5c34\u5c2c]", "[\u53d1\u6012]",
			"[\u60ca\u8bb6]", "[\u96be\u8fc7]", "[\u51b7\u6c57]", "[\u6109\u5feb]", "[\u767d\u773c]", "[\u50b2\u6162]",
			"[\u9965\u997f]", "[\u56f0]", "[\u60ca\u6050]", "[\u61a8\u7b11]", "[\u60a0\u95f2]", "[\u594b\u6597]",
			"[\u5492\u9a82]", "[\u7591\u95ee]", "[\u6655]", "[\u75af\u4e86]", "[\u8870]", "[\u9ab7\u9ac5]",
			"[\u6572\u6253]", "[\u64e6\u6c57]", "[\u62a0\u9f3b]", "[\u9f13\u638c]", "[\u7cd7\u5927\u4e86]",
			"[\u574f\u7b11]", "[\u5de6\u54fc\u54fc]", "[\u53f3\u54fc\u54fc]", "[\u54c8\u6b20]", "[\u9119\u89c6]",
			"[\u5feb\u54ed\u4e86]", "[\u9634\u9669]", "[\u4eb2\u4eb2]", "[\u5413]", "[\u53ef\u601c]", "[\u897f\u74dc]",
			"[\u5564\u9152]", "[\u704c\u7bee]", "[\u4e52\u4e53]", "[\u996d]", "[\u5634\u5507]", "[\u5fc3\u788e]",
			"[\u86cb\u7cd5]", "[\u95ea\u7535]", "[\u5200]", "[\u8e22\u8db3\u7403]", "[\u6708\u4eae]", "[\u592a\u9633]",
			"[\u793c\u54c1]", "[\u62e5\u62b1]", "[\u62f3\u5934]", "[\u5dee\u52b2]", "[NO]" };

	public static final int NOTIFICATION_WEIXIN_ID = 1314312973;
	public static final String NEW_MSG = "new_msg";
	public static final String NEW_MSG_SHAKE = "new_msg_shake";
	public static final String NEW_MSG_SOUND = "new_msg_sound";

	public final static String BLANK_FRIEND_HASH = "00000000000000000000000000000000";
	/**
	 * PAGE_SIZE of 10 is kept separate from JYT_CHAT_PAGE_SIZE of 30, so general list paging and
	 * chat paging can be tuned independently.
	 */
	public final static int PAGE_SIZE = 10;

	/**
	 * Matches digits between two dollar signs and captures them as group 1; for example "hi $12$"
	 * yields one match with group(1) equal to "12". The dollar signs are escaped because an
	 * unescaped $ is an end anchor in Java regex.
	 */
	public final static String BQ_REGEX = "\\$(\\d+)\\$";

	//推送群聊
	public static final String  CHAT_NOTICE = "chat_notice:";

	//聊天压缩图尺寸
	public static final int COMPRESS_BITMAP_SIZE_REQ = 1000;
	/**
	 * A receiver only gets these broadcasts if its IntentFilter registers the identical string, so
	 * reference the constant rather than retyping the action.
	 */
	public static final String ACTION_CHAT_COMMON_TRANSACTION = "com.velvotro.landingaction_chat_common_transaction";
	public static final String ACTION_NEW_WEIXIN_MESSAGE_CHAT = "com.velvotro.landingaction.new.weixin.message.chat";
	public static final String GO_BACK_BROADCAST = "com.velvotro.landinggo_back_broadcast";

	public static final String ORDER_FINISH_ACTIVITY = "com.velvotro.landingorder.finish.activity";
	// 通用的finish广播
	public static final String FINISH_ACTIVITY = "com.velvotro.landingfinish.activity";

	public static final String CHAT_CATEGORY_REFRESH = "com.velvotro.landingchat_category_refresh";


	/**
	 * Extensions are bare, without a dot, unlike the image suffixes below, which start with "/";
	 * add the separator when building a file name.
	 */
	public static final String VOICE_MP3_EXT = "mp3";
	public static final String VOICE_EXT = "amr";
	//临时图片后缀
	public static final String TEMP_IMAGE_EXT = "tmp";
	//s图后缀
	public static final String IMAGE_EXT_S = "/s.jpg";
	//s图后缀，不带类型
	public static final String IMAGE_EXT_S_NO_TYPE = "/s";
	//m图后缀
	public static final String IMAGE_EXT_M = "/m.jpg";
	//m图后缀，不带类型
	public static final String IMAGE_EXT_M_NO_TYPE = "/m";
	//l图后缀
	public static final String IMAGE_EXT_L = "/l.jpg";
	//l图后缀，不带类型
	public static final String IMAGE_EXT_L_NO_TYPE = "/l";
	//保存拍照图片的后缀类型
	public static final String SHOT_IMAGE_EXT = "jpg";
	//保存下载图片的后缀类型
	public static final String DOWNLOAD_IMAGE_EXT = "jpg";
	//小图后缀
	public static final String IMAGE_SMALL_POSTFIX = "_small";

	/**
	 * A path segment with slashes at both ends, so a file name can be appended directly:
	 * CLOUD_CHAT_UPLOAD + "a.jpg" gives "/upload/chat/a.jpg".
	 */
	public static final String CLOUD_CHAT_UPLOAD = "/upload/chat/";
	public static final String MORE_NUM = "99+";
	//系统默认通知渠道
	public static final String CHANNEL_ID = "msgNotice";
	/**
	 * CHANNEL_ID and CHANNEL_NAME are the id and the user-visible name of the default Android
	 * notification channel. The id must stay stable, because Android finds an existing channel
	 * again by its id.
	 */
	public static final String CHANNEL_NAME = "消息通知";
}
