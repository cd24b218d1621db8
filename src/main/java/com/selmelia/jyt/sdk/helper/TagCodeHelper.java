/*
 * Declares string tag codes and collects them in tagCodeList, which the static initializer fills
 * once when the class loads. Seventeen of the twenty codes are in the list; JYT_SINGLE_CHAT,
 * JYT_GROUP_CHAT and SINGLE_CHAT are declared but left out.
 */
package com.selmelia.jyt.sdk.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签
 */
public class TagCodeHelper {

	/** 教育通小助手 */
	public final static String ASSISTANT = "assistant";

	/** 班级审核 */
	public final static String CLASS_AUDIT = "classAudit";

	/** 班级审核结果 */
	public final static String CLASS_AUDIT_RESULT = "classAuditResult";

	/** 考试信息 */
	public final static String EXAM_INFO = "examInfo";

	/** 修改班级 */
	public final static String MODIFY_CLASS_INFO = "modifyClassInfo";

	/** 消息中心 */
	public final static String MSG_NOTICE = "msgNotice";

	/** 通知提醒 */
	public final static String REMIND_NOTICE = "remindNotice";

	/** 教育通聊天 */
	public final static String JYT_SINGLE_CHAT = "jytSingleChat";

	/** 教育通群聊 */
	public final static String JYT_GROUP_CHAT = "groupChat";

	/** 单聊 */
	public final static String SINGLE_CHAT = "singleChat";

	/** 绑定账号 */
	public final static String BIND_ACCOUNT = "bindAccount";

	/** 解绑账号 */
	public final static String UNBIND_ACCOUNT = "unBindAccount";

	/**
	 * The codes from XYTZ through COMPOSITION_DETAIL have no description; each is a plain string
	 * and each is added to tagCodeList below.
	 */
	public final static String XYTZ = "xytz";

	public final static String HFCZ = "hfcz";

	public static final String HFFC = "hffc";

	public final static String ZQXYZF = "zqxyzf";

	public final static String QJSP = "qjsp";

	public final static String SCYJF = "scyjf";

	public static final String PAY_REPORT = "payReport";

	public static final String COMPOSITION_DETAIL = "compositionDetail";



	/** 标签列表 */
	public static List<String> tagCodeList = new ArrayList<String>();
	static {
		// The list order is the order of these add calls, not the order of declaration; for
		// example, QJSP comes before XYTZ.
		tagCodeList.add(ASSISTANT);
		tagCodeList.add(CLASS_AUDIT);
		tagCodeList.add(CLASS_AUDIT_RESULT);
		tagCodeList.add(EXAM_INFO);
		tagCodeList.add(MODIFY_CLASS_INFO);
		tagCodeList.add(MSG_NOTICE);
		tagCodeList.add(REMIND_NOTICE);

		tagCodeList.add(BIND_ACCOUNT);
		tagCodeList.add(UNBIND_ACCOUNT);

		tagCodeList.add(QJSP);
		tagCodeList.add(SCYJF);
		tagCodeList.add(XYTZ);
		tagCodeList.add(ZQXYZF);

		tagCodeList.add(HFCZ);
		tagCodeList.add(HFFC);

		tagCodeList.add(PAY_REPORT);
		tagCodeList.add(COMPOSITION_DETAIL);

	}


}
