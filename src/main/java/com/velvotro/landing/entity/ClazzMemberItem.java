/*
 * Pairs one class with a list of class members as a serializable holder; both are set and read
 * through plain accessors with no checks.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;
import java.util.List;

public class ClazzMemberItem implements Serializable {
	private Clazz clazz;
	private List<ClazzMember> memberList;

	public Clazz getClazz() {
		return clazz;
	}

	public void setClazz(Clazz clazz) {
		this.clazz = clazz;
	}

	public List<ClazzMember> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<ClazzMember> memberList) {
		this.memberList = memberList;
	}
}
