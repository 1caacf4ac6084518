/*
 * One member found by search, with account, nickname and photo. isFriend is a string code, so test
 * it with "0".equals to find non-friends.
 */
package com.dallara.entity;

/**
 * 搜索到的会员
 */
public class SearchMemberInfo {

	private String memberId;
	private String isFriend; // 0:不是好友
	private String memberAccount;
	private String nickName;
	private String memberPhotoUrl;

	public String getMemberId() {
		return memberId;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public String getMemberAccount() {
		return memberAccount;
	}

	public String getNickName() {
		return nickName;
	}

	public String getMemberPhotoUrl() {
		return memberPhotoUrl;
	}
}
