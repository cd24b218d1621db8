/*
 * Holds one class record for the clazz table, with column-name constants that serve as the keys
 * written by toContentValues. Identity through equals and hashCode rests only on owner id, class
 * id and user type, so two objects with those equal count as the same class in hash-based
 * collections whatever their other fields hold. The manager name, member pinyin and member size
 * fields are carried in memory only and are left out of toContentValues.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class Clazz implements Serializable {
	/**
	 * Column names used as ContentValues keys; they must match the clazz table's columns for
	 * inserted rows to land in them.
	 */
	public static final String TABLE_NAME = "clazz";
	public static final String OWNER_ID = "owner_id";
	public static final String CLASS_ID = "class_id";
	public static final String PID = "pid";
	public static final String USER_TYPE = "user_type";
	public static final String CLASS_NAME = "class_name";
	public static final String CLASS_CODE = "class_code";
	public static final String CLASS_LOGO = "class_logo";
	public static final String CLASS_QR = "class_qr";
	public static final String CLASS_QR_URL = "class_qr_url";
	public static final String SCHOOL_NAME = "school_name";
	public static final String DISPLAY_ORDER = "display_order";
	public static final String MANAGER_ID = "manager_id";
	public static final String MANAGER_PID = "manager_pid";
	public static final String CREATOR_ID = "creator_id";

	/**
	 * Fixed serialization version; changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -717598329386590960L;
	private long ownerId;
	private long classId;
	private long pId;
	private int userType;
	private String className;
	private String classCode;
	private String classLogo;
	private String classQr;
	private String classQrUrl;
	private String schoolName;
	private long displayOrder;
	private long managerId;
	private long managerPid;
	private long creatorId;

	/**
	 * These three fields have no column constant and are not written by toContentValues.
	 */
	private String managerName;
	private String memberPinyin;
	private int memberSize;

	public ContentValues toContentValues() {
		// Fourteen columns are written, the ids and display order as longs and userType as an int.
		ContentValues contentValues = new ContentValues();
		contentValues.put(OWNER_ID, ownerId);
		contentValues.put(CLASS_ID, classId);
		contentValues.put(PID, pId);
		contentValues.put(USER_TYPE, userType);
		contentValues.put(CLASS_NAME, className);
		contentValues.put(CLASS_CODE, classCode);
		contentValues.put(CLASS_LOGO, classLogo);
		contentValues.put(CLASS_QR, classQr);
		contentValues.put(CLASS_QR_URL, classQrUrl);
		contentValues.put(SCHOOL_NAME, schoolName);
		contentValues.put(DISPLAY_ORDER, displayOrder);
		contentValues.put(MANAGER_ID, managerId);
		contentValues.put(MANAGER_PID, managerPid);
		contentValues.put(CREATOR_ID, creatorId);
		return contentValues;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is added and the sum cast to int, keeping only its low 32 bits. Example:
		// ownerId 5, classId 7, userType 2 gives 31+5=36, then 36*31+7=1123, then 1123*31+2=34815.
		result = (int) (prime * result + ownerId);
		result = (int) (prime * result + classId);
		result = prime * result + userType;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals a Clazz.
		if (getClass() != obj.getClass())
			return false;
		Clazz other = (Clazz) obj;
		// Compares the same three fields that hashCode uses, so equal objects always hash alike.
		if (ownerId != other.getOwnerId())
			return false;
		if (classId != other.getClassId())
			return false;
		if (userType != other.getUserType())
			return false;
		return true;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public long getPId() {
		return pId;
	}

	public void setPId(long pId) {
		this.pId = pId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getClassLogo() {
		return classLogo;
	}

	public void setClassLogo(String classLogo) {
		this.classLogo = classLogo;
	}

	public String getClassQr() {
		return classQr;
	}

	public void setClassQr(String classQr) {
		this.classQr = classQr;
	}

	public String getClassQrUrl() {
		return classQrUrl;
	}

	public void setClassQrUrl(String classQrUrl) {
		this.classQrUrl = classQrUrl;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public long getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(long displayOrder) {
		this.displayOrder = displayOrder;
	}

	public long getManagerId() {
		return managerId;
	}

	public void setManagerId(long managerId) {
		this.managerId = managerId;
	}

	public long getManagerPid() {
		return managerPid;
	}

	public void setManagerPid(long managerPid) {
		this.managerPid = managerPid;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public String getMemberPinyin() {
		return memberPinyin;
	}

	public void setMemberPinyin(String memberPinyin) {
		this.memberPinyin = memberPinyin;
	}

	public int getMemberSize() {
		return memberSize;
	}

	public void setMemberSize(int memberSize) {
		this.memberSize = memberSize;
	}
}
