/*
 * The user's own alias for one friend, keyed by the friend's id; both fields are plain mutable
 * strings.
 */
package com.dallara.entity;

/**
 * 好友备注
 */
public class FriendRemarkInfo {

	private String friendId;
	private String remark;

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
