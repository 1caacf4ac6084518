/*
 * Holds a delivery address as plain strings: the receiver's phone number, the detailed address,
 * the receiver's name and an id. Each field has a getter and a setter, and nothing is validated.
 */
package com.dallara.entity;

/**
 * 地址实体类
 */
public class AddressInfo {

	
	private String recvPhoneNum;//收货人的联系方式

	private String recvAddress;//收货的详细地址
	
	private String recvPersonName;//收货人名字

	private String id; 
	
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecvPhoneNum() {
		return recvPhoneNum;
	}

	public void setRecvPhoneNum(String recvPhoneNum) {
		this.recvPhoneNum = recvPhoneNum;
	}

	public String getRecvAddress() {
		return recvAddress;
	}

	public void setRecvAddress(String recvAddress) {
		this.recvAddress = recvAddress;
	}

	public String getRecvPersonName() {
		return recvPersonName;
	}

	public void setRecvPersonName(String recvPersonName) {
		this.recvPersonName = recvPersonName;
	}
	
	
	
}
