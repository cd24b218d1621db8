/*
 * Int constants are request codes for onActivityResult, and String constants are key names, which
 * the file's own comments group under map and post broadcasts. Request codes only need to differ
 * within one activity so that onActivityResult can tell which launch returned; the values used are
 * 1 to 3 and 17 to 21.
 */
package com.selmelia.jyt.sdk.common;

/**
 * onActivityResult操作码
 */
public class RequestCodeInfo {
	/**
	 * 刷新聊天图片网址
	 */
	public static final int REFRESH_CHAT_IMAGE_URL = 1;

	/**
	 * 发送聊天信息
	 */
	public static final int CHAT_MSG_SEND = 2;
	/**
	 * 更新群组信息
	 */
	public static final int UPDATE_GROUP_INFO = 3;
	/**
	 * 更新群用户
	 */
	public static final String GROUP_MEMBER_LIST= "groupMemberList";
	/**
	 * 显示popWindow
	 */
	public static final String SHOW_POPWINDOW = "showPopWindow";
	/**
	 * 默认页面点击回车
	 */
	public static final String GO_BACK =  "goBack";
	/**
	 * 在群聊参与人员中点击回车
	 */
	public static final String CUSTOM_BACK = "customBack";


	//MAP广播
	public static final String CHAT_ID = "chatId";
	/**
	 * Keys are plain strings, so a sender and a receiver match only if both use these constants
	 * with the same spelling and case.
	 */
	public static final String CHAT_TYPE = "chatType";
	public static final String IS_ROLL_TO_BOTTOM = "isRollToBottom";

	//Post broadCast
	public static final String TO_ID = "toId";
	public static final String CHAT_NAME = "chatName";
	public static final String CHAT_AVATAR = "chatAvatar";
	public static final String GROUP_MASTER = "groupMaster";

	public static final String BACK_BUNDLE = "backBundle";
	public static final String BACK_ACTIVITY = "backActivity";
	public static final String GROUP_NAME = "groupName";
	public static final String GROUP_BRIEF = "groupBrief";
	public static final String GROUP_KICK_OUT= "groupKickOut";
	public static final String FROM_JYT_ID = "fromJytId";
	public static final String FROM_USER_ID = "fromUserId";
	public static final String TITLE= "title";
	public static final String URL= "url";
	public static final String IS_CANCEL = "isCancel";
	public static final String CONTENT_MSG = "contentMsg";
	public static final String SUCCESS = "success";
	public static final String DATA = "data";
	public static final String COMMAND_CODE = "commandCode";
	public static final String TAG_CODE = "tagCode";
	/**
	 * This is "channelId", distinct from Constants.CHANNEL_ID in the tool package, which names a
	 * notification channel; check the import when using either.
	 */
	public static final String CHANNEL_ID = "channelId";
	public static final String GROUP_ID = "groupId";
	public static final String MSG_DETAIL = "msgDetail";
	public static final String MSG_ID = "msgId";
	/**
	 * Unlike the camel-case keys above, this value is snake_case, so it must be referenced through
	 * the constant rather than retyped.
	 */
	public static final String IS_GROUP_CREAT = "is_group_create";

	//调用相册
	public static final int LOAD_IMAGE_FROM_ALBUM = 17;
	//调用相机
	public static final int LOAD_IMAGE_FROM_CAMERA = 18;
	//修改群聊名称
	public static final int CHANGE_GROUP_NAME = 19;
	//修改群聊简介
	public static final int CHANGE_GROUP_BRIEF = 20;
	//选择文件
	public static final int SELECT_FILE = 21;
}
