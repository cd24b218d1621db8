/*
 * Holds the group member that one member row of the list shows; the list's other rows are
 * SplitMenuDto headers.
 */
package com.selmelia.jyt.sdk.entity;

/**
 * A member row of the member list.
 */
public class GroupMemberMenuDto extends BaseMenuDto {

	private GroupMember groupMember;

	public GroupMember getGroupMember() {
		return groupMember;
	}

	public void setGroupMember(GroupMember groupMember) {
		this.groupMember = groupMember;
	}
}
