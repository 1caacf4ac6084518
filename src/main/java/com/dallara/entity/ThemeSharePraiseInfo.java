/*
 * Plain mutable holder for one praise on a share, pairing the praise and share ids with who gave
 * it and when; every field is a String with a matching getter and setter.
 */
package com.dallara.entity;

public class ThemeSharePraiseInfo {
	private String praiseId;
	private String shareId;
	private String praisePerson;
	private String praisePersonName;
	private String reviewTime;
	private String isCancel;
	public String getPraiseId() {
		return praiseId;
	}
	public void setPraiseId(String praiseId) {
		this.praiseId = praiseId;
	}
	public String getShareId() {
		return shareId;
	}
	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
	public String getPraisePerson() {
		return praisePerson;
	}
	public void setPraisePerson(String praisePerson) {
		this.praisePerson = praisePerson;
	}
	public String getPraisePersonName() {
		return praisePersonName;
	}
	public void setPraisePersonName(String praisePersonName) {
		this.praisePersonName = praisePersonName;
	}
	public String getReviewTime() {
		return reviewTime;
	}
	public void setReviewTime(String reviewTime) {
		this.reviewTime = reviewTime;
	}
	/**
	 * isCancel stays a raw string; no method here maps it to a boolean, so callers compare the
	 * text themselves.
	 */
	public String getIsCancel() {
		return isCancel;
	}
	public void setIsCancel(String isCancel) {
		this.isCancel = isCancel;
	}
}
