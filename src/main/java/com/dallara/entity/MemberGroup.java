/*
 * A chat group's id and name. getProperName returns the name as stored, or null if it was never
 * set.
 */
package com.dallara.entity;

/**
 * 群组
 */
public class MemberGroup {

	private String groupId;
	private String groupName;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/** 显示的群名称 */
	public String getProperName() {
		return groupName;
	}
}
