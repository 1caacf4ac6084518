/*
 * Read-only list item for a sample order: the activity's title and images, store, buyer contact
 * and address, plus order number and payment details. It is Serializable without a declared
 * serialVersionUID.
 */
package com.dallara.entity;

import java.io.Serializable;

public class MyTeaSmpleListInfo implements Serializable{

	/**
	 * No member assigns these fields; values arrive from outside, for example by deserialization,
	 * and each getter returns them unchanged.
	 */
	private String activityId;
	private String nickName;
	private String headUrl;
	private String imgUrl;
	private String title;
	private String storeid;
	private String phone;
	private String name;
	/**
	 * Order and payment values, including the price, are raw strings with no parsing or
	 * validation.
	 */
	private String orderNum;
	private String address;
	private String payWay;
	private String payTime;
	private String payPrice;
	private String createTime;
	public String getCreateTime() {
		return createTime;
	}

	public String getActivityId(){
		return activityId;
	}
	
	public String getNickName(){
		return nickName;
	}
	
	public String getHeadUrl(){
		return headUrl;
	}
	
	public String getImgUrl(){
		return imgUrl;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getStoreid(){
		return storeid;
	}
	
	public String getPhone(){
		return phone;
	}
	
	public String getName(){
		return name;
	}
	
	public String getOrderNum(){
		return orderNum;
	}
	
	public String getAddress(){
		return address;
	}
	
	public String getPayWay(){
		return payWay;
	}
	
	public String getPayTime(){
		return payTime;
	}
	
	public String getPayPrice(){
		return payPrice;
	}
	
}
