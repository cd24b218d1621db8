/*
 * Holds one member of a class for the clazz_member table and builds the ContentValues row written
 * for it. Equality and hashing rest only on class id, pid and user type, so the same pid under
 * another class or user type stays distinct, while objects agreeing on all three collapse into one
 * entry in a hash set.
 */
package com.velvotro.landing.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class ClazzMember implements Serializable {
	public static final String TABLE_NAME = "clazz_member";
	public static final String CLASS_ID = "class_id";
	public static final String PID = "pid";
	public static final String USER_TYPE = "user_type";
	public static final String NAME = "name";
	public static final String ICON = "icon";
	public static final String PIN_YIN = "pin_yin";
	public static final String SUBJECT = "subject";
	public static final String NUM = "num";
	public static final String SPID = "spid";
	public static final String RELATION = "relation";
	public static final String UID = "uid";
	public static final String PHONE = "phone";

	private static final long serialVersionUID = -8090471212963790780L;
	private long classId;
	private long pid;
	private String name;
	private String icon;
	/**
	 * Written under the pin_yin column key.
	 */
	private String pinyin;
	private String subject;
	private int num;
	private int userType;
	private long spid;
	private int relation;
	private long uid;
	private String phone;

	public ContentValues toContentValues() {
		// Every field is written, twelve columns in all.
		ContentValues contentValues = new ContentValues();
		contentValues.put(CLASS_ID, classId);
		contentValues.put(PID, pid);
		contentValues.put(NAME, name);
		contentValues.put(ICON, icon);
		contentValues.put(PIN_YIN, pinyin);
		contentValues.put(SUBJECT, subject);
		contentValues.put(NUM, num);
		contentValues.put(USER_TYPE, userType);
		contentValues.put(SPID, spid);
		contentValues.put(RELATION, relation);
		contentValues.put(UID, uid);
		contentValues.put(PHONE, phone);
		return contentValues;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is added and the sum cast to int. Example: classId 3, pid 4, userType 1 gives
		// 31+3=34, then 34*31+4=1058, then 1058*31+1=32799.
		result = (int) (prime * result + classId);
		result = (int) (prime * result + pid);
		result = prime * result + userType;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact class, so a subclass instance never compares equal.
		if (getClass() != obj.getClass())
			return false;
		ClazzMember other = (ClazzMember) obj;
		// Checks exactly the fields hashCode uses; name, phone and the rest are ignored.
		if (classId != other.getClassId())
			return false;
		if (pid != other.getPid())
			return false;
		if (userType != other.getUserType())
			return false;
		return true;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public long getSpid() {
		return spid;
	}

	public void setSpid(long spid) {
		this.spid = spid;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
