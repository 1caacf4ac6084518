/*
 * Pairs an address-book number with what the platform knows of it: the matching account and
 * member, a status code, and a sort key.
 */
package com.dallara.entity;

/**
 * 通讯录号码在平台上的状态
 */
public class ContactNumInfo {

	private String accountName;
	private String memberAccount;
	private String memberId;
	/**
	 * This is a string, so compare it with "0", "1" and so on using equals, not ==. A null status
	 * matches none of the listed codes.
	 */
	private String status; // -1:待查询 0:好友 1:已注册 2:未注册
	private String sort; // 排序用的拼音

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getMemberAccount() {
		return memberAccount;
	}

	public void setMemberAccount(String memberAccount) {
		this.memberAccount = memberAccount;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
