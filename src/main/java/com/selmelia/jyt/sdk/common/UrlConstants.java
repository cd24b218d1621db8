/*
 * Lists the server paths of the HTTP endpoints the SDK calls. Each path begins with "/" and is
 * appended to a base address, as ChannelListTask does with the open API root from JytEnvConfigs.
 */
package com.selmelia.jyt.sdk.common;

/**
 * Declared abstract with only static fields, so it is used through the class name and cannot be
 * instantiated directly.
 */
public abstract class UrlConstants {

	// 解绑推送
	public static final String UNBIND_PUSH = "/push/unBind.htm";

	// 绑定推送
	public static final String BIND_PUSH = "/push/bind.htm";

	/**
	 * ChannelListTask posts mapType and ownerType to this path.
	 */
	public static final String GET_CHANNEL_LIST = "/channel/getChannelList.htm";

	public static final String SEND_SINGLE_CHAT_MSG = "/msg/sendSingleChatMessage.htm";

	public static final String GROUP_MSG_SEND= "/msg/groupMsgSend.htm";

	public static final String SET_GROUP_TOP= "/msg/mpMsgTop.htm";

	public static final String USER_USERINFOMODIFY= "/user/userInfoModify.htm";

	//获取群成员信息
	public static final String GET_GROUP_MEMBER= "/msg/getGroupMemberInfo.htm";

	//获取群组id
	public static final String GET_GROUP_ID= "/msg/getJytGroupId.htm";

	//根据userId获取jyt用户id
	public static final String GET_JYT_ID = "/externalUser/getJytUserIdByUserId.htm";

	public static final String GET_USERS = "/externalUser/getUsers.htm";

	//获取单条消息详情
	public static final String GET_MP_MESSAGE= "/msg/getMpMessage.htm";

	//获取群聊信息
	public static final String GET_GROUP_INFO= "/msg/getGroupInfo.htm";

	//修改群信息（群名称、群公告）
	public static final String MODIFY_GROUP_INFO= "/msg/modifyGroupInfo.htm";

	//获取群聊消息列表
	public static final String GET_GROUP_MSG_LIST= "/msg/getGroupMsgList.htm";

	//获取朋友信息
	public static final String GET_USER_DETAIL = "/addressbook/getFriendAddressbook.htm";
	//获取七牛刷新
	public static final String GET_QINIU_REFRESH_TOKEN  = "/api/getQiNiuRefreshToken.htm";
	//获取七牛token
	public static final String GET_QINIU_TOKEN = "/api/getQiNiuToken.htm";
	//获取配置信息
	public static final String GET_SYSTEM_CONFIG_INFO = "/sys/getSystemConfigInfo.htm";


}
