/*
 * Holds one class interaction record as a flat bean, with string constants naming the columns of
 * the clazz_share table. Callers fill the private fields through setters and then call
 * toContentValues to get a column-to-value map for an insert or update on that table. Each column
 * constant pairs with one field. The only field without a column is isLocalData, so it exists only
 * on the object itself, including copies made through Java serialization, since it is not
 * transient.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 班级互动
 */
public class ClazzShare implements Serializable {

	/** 表名称 */
	public static final String TABLE_NAME = "clazz_share";
	/** 互动ID */
	public static final String SHARE_ID = "share_id";
	/** 班级ID */
	public static final String CLASS_ID = "class_id";
	/** 拥有者id(用户id或家长id) */
	public static final String OWNER_ID = "owner_id";
	/** 登录类型(UserType) */
	public static final String USER_TYPE = "user_type";
	/** 互动回复父类id */
	public static final String P_ID = "p_id";
	/** 消息ID */
	public static final String ID = "id";
	/** 会话类型(SessionType) */
	public static final String TAB_TYPE = "tab_type";
	/** 消息类型(ShareType) */
	public static final String SHARE_TYPE = "share_type";
	/** 发送消息人id */
	public static final String FROM_ID = "from_id";
	/** 发送消息人 */
	public static final String FROM_NAME = "from_name";
	/** 发送消息人头像 */
	public static final String FROM_ICON = "from_icon";
	/** 发送消息人角色 */
	public static final String FROM_ROLE = "from_role";
	/** 创建时间 */
	public static final String CREATION_TIME = "creation_time";
	/** 是否允许评论 */
	public static final String ALLOW_COMMENT = "allow_comment";
	/** 评论数 */
	public static final String COMMENT_NUM = "comment_num";
	/** 是否签收 */
	public static final String IS_SIGN = "is_sign";
	/** 正文 */
	public static final String CONTENT = "content";
	/** 是否赞 */
	public static final String IS_ZAN = "is_zan";
	/** 图片尺寸(,分隔) */
	public static final String PIC_SIZE = "pic_size";
	/** 图片地址 */
	public static final String PICTURE = "picture";
	/** 标题 */
	public static final String TITLE = "title";
	/** 0:未读 */
	public static final String UNREAD = "unread";
	/** 语音时长(秒) */
	public static final String VOICE_SECOND = "voice_second";
	/** 语音地址 */
	public static final String VOICE = "voice";
	/** 赞数 */
	public static final String ZAN_NUM = "zan_num";
	/** (0:发送中;1:已发送) */
	public static final String MSG_STATE = "msg_state";
	/** 考试次数 */
	public static final String EXAM_NUM = "exam_num";
	/** 考试时间 */
	public static final String EXAM_TIME = "exam_time";
	/** 考试班级名称 */
	public static final String STUDENT_NAMES = "student_names";
	/** 表情类型 */
	public static final String EXPRESSION_TYPE = "expression_type";
	/** 分数 */
	public static final String SCORE = "score";

	/**
	 * Builds the row by putting every persisted field under its column constant. The put order
	 * does not matter because ContentValues is keyed by column name. Primitive fields are always
	 * written, so a field that was never set goes in as 0 rather than being left out. If the map
	 * is used for an update, that resets the stored column to 0. String fields that are null are
	 * stored as null values. isLocalData is not written.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// shareId and id are separate long columns: the interaction id and the message id. Neither
		// is generated here, so both must be set before the row is built, or each is written as 0.
		values.put(SHARE_ID, shareId);
		values.put(CLASS_ID, classId);
		values.put(OWNER_ID, ownerId);
		values.put(USER_TYPE, userType);
		// pId is written as given. A top-level interaction that was never given a parent writes 0
		// here.
		values.put(P_ID, pId);
		values.put(ID, id);
		// tabType and shareType are plain ints whose meaning lives in the SessionType and
		// ShareType codes named in their column comments. Nothing in this class checks the values
		// against those codes.
		values.put(TAB_TYPE, tabType);
		values.put(SHARE_TYPE, shareType);
		values.put(FROM_ID, fromId);
		values.put(FROM_NAME, fromName);
		values.put(FROM_ICON, fromIcon);
		values.put(FROM_ROLE, fromRole);
		// creationTime is stored as a raw long. MsgSession differs: it formats its Date through
		// DateUtils before storing.
		values.put(CREATION_TIME, creationTime);
		// allowComment, isSign and isZan are int flags rather than booleans, so the stored values
		// are whatever ints the setters received.
		values.put(ALLOW_COMMENT, allowComment);
		values.put(COMMENT_NUM, commentNum);
		values.put(CONTENT, content);
		values.put(IS_SIGN, isSign);
		values.put(IS_ZAN, isZan);
		// picSize holds sizes as one comma-separated string, per its column comment. It is stored
		// whole and is not split or checked against picture.
		values.put(PIC_SIZE, picSize);
		values.put(PICTURE, picture);
		values.put(TITLE, title);
		// The field is spelled unRead but the column is "unread". Per its comment, 0 means unread,
		// and an unset field also writes 0.
		values.put(UNREAD, unRead);
		values.put(VOICE_SECOND, voiceSecond);
		values.put(VOICE, voice);
		values.put(ZAN_NUM, zanNum);
		// msgState is copied as is. Nothing in this class moves it from 0 (sending) to 1 (sent).
		values.put(MSG_STATE, msgState);
		values.put(EXAM_NUM, examNum);
		values.put(EXAM_TIME, examTime);
		// EXPRESSION_TYPE is put before STUDENT_NAMES, the reverse of their declaration order.
		// That is harmless for a keyed map.
		values.put(EXPRESSION_TYPE, expressionType);
		values.put(STUDENT_NAMES, studentNames);
		// score is a String, so it is stored as text, not as a number.
		values.put(SCORE, score);
		return values;
	}

	/** 互动ID */
	private long shareId;
	/** 班级ID */
	private long classId;
	/** 拥有者id(用户id或家长id) */
	private long ownerId;
	/** 登录类型(UserType) */
	private int userType;
	/** 互动回复父类id */
	private long pId;
	/** 消息ID */
	private long id;
	/** 会话类型(SessionType) */
	private int tabType;
	/** 消息类型(ShareType) */
	private int shareType;
	/** 发送消息人id */
	private long fromId;
	/** 发送消息人 */
	private String fromName;
	/** 发送消息人头像 */
	private String fromIcon;
	/** 发送消息人角色 */
	private String fromRole;
	/** 创建时间 */
	private long creationTime;
	/** 是否允许评论 */
	private int allowComment;
	/** 评论数 */
	private int commentNum;
	/** 是否签收 */
	private int isSign;
	/** 正文 */
	private String content;
	/** 是否赞 */
	private int isZan;
	/** 图片尺寸(,分隔) */
	private String picSize;
	/** 图片地址 */
	private String picture;
	/** 标题 */
	private String title;
	/** 0:未读 */
	private int unRead;
	/** 语音时长(秒) */
	private int voiceSecond;
	/** 语音地址 */
	private String voice;
	/** 赞数 */
	private int zanNum;
	/** (0:发送中;1:已发送) */
	private int msgState;
	/** 考试次数 */
	private int examNum;
	/** 考试时间 */
	private long examTime;
	/** 考试班级名称 */
	private String studentNames;
	/** 表情类型 */
	private int expressionType;
	/** 分数 */
	private String score;

	/**
	 * Has no column constant and is never put by toContentValues. It defaults to false and is lost
	 * when the row is stored and read back through the table.
	 */
	private boolean isLocalData; // 是否为本地数据

	public long getShareId() {
		return shareId;
	}

	public void setShareId(long shareId) {
		this.shareId = shareId;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * The accessor names follow the field spelling pId, giving getpId and setpId.
	 */
	public long getpId() {
		return pId;
	}

	public void setpId(long pId) {
		this.pId = pId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getTabType() {
		return tabType;
	}

	public void setTabType(int tabType) {
		this.tabType = tabType;
	}

	/**
	 * This boolean pair is named isLocalData and setLocalData, not getX and setX like the other
	 * accessors.
	 */
	public boolean isLocalData() {
		return isLocalData;
	}

	public void setLocalData(boolean isLocalData) {
		this.isLocalData = isLocalData;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public long getFromId() {
		return fromId;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromIcon() {
		return fromIcon;
	}

	public void setFromIcon(String fromIcon) {
		this.fromIcon = fromIcon;
	}

	public String getFromRole() {
		return fromRole;
	}

	public void setFromRole(String fromRole) {
		this.fromRole = fromRole;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public int getAllowComment() {
		return allowComment;
	}

	public void setAllowComment(int allowComment) {
		this.allowComment = allowComment;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsSign() {
		return isSign;
	}

	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}

	public int getIsZan() {
		return isZan;
	}

	public void setIsZan(int isZan) {
		this.isZan = isZan;
	}

	public String getPicSize() {
		return picSize;
	}

	public void setPicSize(String picSize) {
		this.picSize = picSize;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public int getVoiceSecond() {
		return voiceSecond;
	}

	public void setVoiceSecond(int voiceSecond) {
		this.voiceSecond = voiceSecond;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public int getZanNum() {
		return zanNum;
	}

	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}

	public int getMsgState() {
		return msgState;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public int getExamNum() {
		return examNum;
	}

	public void setExamNum(int examNum) {
		this.examNum = examNum;
	}

	public long getExamTime() {
		return examTime;
	}

	public void setExamTime(long examTime) {
		this.examTime = examTime;
	}

	public String getStudentNames() {
		return studentNames;
	}

	public void setStudentNames(String studentNames) {
		this.studentNames = studentNames;
	}

	public int getExpressionType() {
		return expressionType;
	}

	public void setExpressionType(int expressionType) {
		this.expressionType = expressionType;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

}
