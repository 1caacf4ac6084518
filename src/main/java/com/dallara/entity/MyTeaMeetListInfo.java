/*
 * Read-only list item for an activity enrollment: who enrolled, the activity's title and images,
 * store, seller, contact, times and a short address. It is Serializable and declares no
 * serialVersionUID, so Java derives one from the class's shape.
 */
package com.dallara.entity;

import java.io.Serializable;

public class MyTeaMeetListInfo implements Serializable{
	
	/**
	 * Nothing in the class writes these fields, so each getter returns null until the object is
	 * filled from outside, for example by deserialization.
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
	 * Both times are kept as raw strings and never parsed here.
	 */
	private String enrollTime;
	private String sellerId;
	private String createTime;
	private String briefAddress;
	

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
	
	public String getEnrollTime(){
		return enrollTime;
	}
	
	public String getSellerId(){
		return sellerId;
	}
	
	public String getCreateTime(){
		return createTime;
	}

	public String getBriefAddress() {
		return briefAddress;
	}

}
