/*
 * Collects the addresses the app calls. Most are server-relative paths that start with "/" and end
 * in ".htm", grouped by their first segment, such as login, class, message, push and sys. Two are
 * absolute WeChat OAuth addresses ending in "?", so query parameters can be appended directly. The
 * class is abstract and has only static constants, so it is used without creating instances.
 */
package com.velvotro.landing.common;

/**
 * 令牌和地址常量类
 */
abstract public class UrlConstants {

	/**
	 * 微信配置信息
	 */
	public static final String WX_CONFIG = "/login/getWeiXinConfig.htm";

	/**
	 * WeChat endpoint that exchanges an authorization code for an access token. Parameters are
	 * appended straight after the trailing "?".
	 */
	public static final String GET_WEIXIN_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?";
	/**
	 * WeChat endpoint that returns the user's profile. It also ends in "?" for appended
	 * parameters.
	 */
	public static final String GET_WEIXIN_INFO = "https://api.weixin.qq.com/sns/userinfo?";
	/**
	 * System configuration, kept separate from the WeChat login settings that WX_CONFIG returns.
	 */
	public static final String GET_CONFIG = "/sys/getSysConfig.htm";
	public static final String GET_ACCESS_TOKEN = "/api/getAccessToken.htm";
    /**
     * Requests an SMS code; CHECK_SMS_CODE below verifies the code the user enters.
     */
    public static final String GET_SMS_CODE = "/login/getSmsCode.htm";
	public static final String GET_XLS_TOKEN = "/api/getXlsToken.htm";
    public static final String CHECK_SMS_CODE = "/login/checkSmsCode.htm";


	/**
	 * Channel list, whose result is stored locally through ChannelDao.
	 */
	public static final String GET_CHANNEL_LIST = "/channel/getChannelList.htm";


	/**
	 * 测试数据
	 */
	public static final String MOCK_DATA = "/weixin/login.htm";
	
	/**
	 * 更新信息
	 */
	public static final String UPDATE_REQUEST = "/sys/getAppInfo.htm";
	
	public static final String USER_USERINFOMODIFY = "/user/userInfoModify.htm";

	/**
	 * Registers push delivery; UNBIND_PUSH undoes the registration.
	 */
	public static final String BIND_PUSH = "/push/bind.htm";

	public static final String UNBIND_PUSH = "/push/unBind.htm";
	
	// 登录地址
	public static final String LOGIN_URL = "/login/login.htm";
	
	/**
	 * Class lists and class management live under the /class/ prefix.
	 */
	public static final String GET_CLASS_LIST = "/class/classList.htm";

	public static final String GET_APP_TAB_LIST = "/tab/getAppTabList.htm";
	
	public static final String CLASS_INFO = "/class/info.htm";
	
	public static final String CLASS_EXITCLASS = "/class/exitClass.htm";
	
	public static final String CLASS_SUBJECTLIST = "/class/subjectList.htm";
	
	public static final String CLASS_REMOVEMEMBER = "/class/removeMember.htm";
	
	public static final String CLASS_USER = "/class/classUser.htm";
	
	public static final String CLASS_DEFAULTICON = "/class/defaultIcon.htm";
	
	public static final String CLASS_MODIFYSTUNAME = "/class/modifyStuName.htm";
	
	public static final String CLASS_MODIFYHEADTEACHER = "/class/modifyHeadTeacher.htm";
	
	public static final String CHANGE_PASSWORD = "/login/modifyPwd.htm";

	public static final String MODIFY_INFO_BY_PHONE = "/login/modifyInfoByPhone.htm";
	
	public static final String CLASS_SELECT_REGION = "/class/selectRegion.htm";
	
	public static final String CLASS_SELECT_SCHOOL = "/class/selectSchool.htm";
	
	public static final String CLASS_MODIFYCLASS = "/class/modifyClass.htm";
	
	public static final String CLASS_JOIN = "/class/join.htm";
	
	public static final String CLAZZ_AUDIT = "/class/audit.htm";//审核
	
	public static final String CLASS_ADDCLASS = "/class/addClass.htm";

	public static final String CLASS_CIRCLE_LIST = "/message/messageList.htm";//给老师的班级圈列表
	
	/**
	 * Class-circle posts and their changes live under the /message/ prefix, even the delete and
	 * comment calls.
	 */
	public static final String CLASS_ADD_NOTICE = "/message/addNotice.htm";

	public static final String GET_NOTICE_DETAIL = "/message/getNotice.htm";
	
	public static final String CLASS_ADD_PERFORMANCE = "/message/addPerformance.htm";
	
	/**
	 * Statistics on class performance live under /performance/ rather than /message/.
	 */
	public static final String EXPRESSION_STATISTICS = "/performance/classStat.htm";
	
	public static final String CLASS_ADD_HOMEWORK = "/message/addHomework.htm";
	
	public static final String BIND_WEIXIN = "/login/bindWeixin.htm";

    public static final String DELETE_ELEGANCE_COMMENT = "/message/removeComment.htm";
	/**
	 * Adds an exam score; DELETE_GRADE removes one, both under /message/.
	 */
	public static final String ADD_EXAM_SCORE = "/message/addExamScore.htm";
	
	public static final String CLASS_ADD_CLASSSCENE = "/message/addClassscene.htm";
	
	public static final String GET_ELEGANCE_DETAIL = "/message/getClassscene.htm";
	
	public static final String DELETE_ELEGANCE = "/message/deleteClassscene.htm";
	
	public static final String DELETE_NOTICE = "/message/deleteNotice.htm";
	/**
	 * Score summaries live under /examscore/ rather than /message/.
	 */
	public static final String GRADE_SUMMARY = "/examscore/summary.htm";
	
	public static final String DELETE_EXPRESSION = "/message/delPerformance.htm";
	
	public static final String DELETE_HOMEWORK = "/message/deleteHomework.htm";
	
	public static final String REMIND_NOTICE = "/message/remindNotice.htm";
	
	public static final String COMMENT_AND_REPLY = "/message/addComment.htm";
	
	public static final String CLASS_SIGN_IN = "/message/signNotice.htm";//签到
	
	public static final String DELETE_GRADE = "/message/removeExamScore.htm";

	public static final String CLASS_PRAISE = "/message/addLike.htm";//给老师的班级圈添加赞
	
	// 在线教程页面
	public static final String TUTORIAL_EXAMSCORE = "/tutorial-examscore.html";
	
	/* 未读消息 */
	public static final String COUNT4ME = "/message/count4Me.htm";

	/**
	 * Lists the current user's messages; COUNT4ME returns only their count.
	 */
	public static final String LIST4ME = "/message/list4Me.htm";
}
