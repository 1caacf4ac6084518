/*
 * Holds one promotion activity's id, title, images, links, type fields and publish date as strings
 * exposed through getters only. No constructor or setter in this class assigns them.
 */
package com.dallara.entity;

public class PromotionInfo {

	private String activityId;
	private String title;
	private String coverImgUrl;
	private String skipUrl;
	private String shareUrl;
	/**
	 * busiType and skipType stay raw strings; this class does not interpret them.
	 */
	private String busiType;
	private String publishDate;
	private String skipType;
	private String sharePhotoUrl;
	private String activityDescribe;
	
	
	public String getActivityId() {
		return activityId;
	}
	public String getTitle() {
		return title;
	}
	public String getCoverImgUrl() {
		return coverImgUrl;
	}
	public String getSkipUrl() {
		return skipUrl;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public String getBusiType() {
		return busiType;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public String getSkipType() {
		return skipType;
	}
	public String getSharePhotoUrl() {
		return sharePhotoUrl;
	}
	public String getActivityDescribe() {
		return activityDescribe;
	}
	
}
