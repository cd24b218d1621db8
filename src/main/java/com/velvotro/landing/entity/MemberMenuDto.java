/*
 * Carries one class member, as a ClazzMember, in addition to whatever BaseMenuDto holds, and can
 * be passed as a Serializable object.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * MemberMenuDto:班级成员传输对象
 */
public class MemberMenuDto extends BaseMenuDto implements Serializable {

	/** 班级成员信息 */
	private ClazzMember member;

	public ClazzMember getMember() {
		return member;
	}

	public void setMember(ClazzMember member) {
		this.member = member;
	}

}
