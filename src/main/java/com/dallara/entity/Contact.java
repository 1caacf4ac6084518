/*
 * A phone-book entry reduced to a display name and a phone number, both plain mutable strings.
 */
package com.dallara.entity;

/**
 * 手机通讯录联系人
 */
public class Contact {

	private String name;
	private String phoneNum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
