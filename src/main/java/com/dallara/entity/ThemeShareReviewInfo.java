/*
 * Mutable holder for one comment or reply on a share, linking it to the share, the author and, for
 * replies, the parent comment and the person replied to. TopicDetailItem.turnFromComment reads its
 * type, nicknames, content and valid flag to build the displayed line.
 */
package com.dallara.entity;

public class ThemeShareReviewInfo {
	private String reviewId;
	private String shareId;
	private String reviewContent;
	private String reviewPerson; // 评论人
	private String reviewPersonNickName;//评论人昵称
	private String reviewPersonUrl;
	private String reviewTime;
	/**
	 * TopicDetailItem.turnFromComment treats only "1" as a top-level comment; any other non-null
	 * value is drawn as a reply, and a null value makes its equals call throw
	 * NullPointerException.
	 */
	private String reviewType;//1评论，2回复
	private String parentReviewId;//父评论id
	private String beReplyPerson;//被回复人
	private String beReplyPersonNickName;//被回复人昵称
	/**
	 * Held as an int and compared only to 1: 0, 2 or any other value make isValid() return false.
	 */
	private int isValid=0;   // 1：有效评论
	
	public boolean isValid()
	{
		return isValid==1;
	}
	
	public String getReviewId() {
		return reviewId;
	}
	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}
	public String getShareId() {
		return shareId;
	}
	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
	public String getReviewContent() {
		return reviewContent;
	}
	public void setReviewContent(String reviewContent) {
		this.reviewContent = reviewContent;
	}
	public String getReviewPerson() {
		return reviewPerson;
	}
	public void setReviewPerson(String reviewPerson) {
		this.reviewPerson = reviewPerson;
	}
	public String getReviewPersonNickName() {
		return reviewPersonNickName;
	}
	public void setReviewPersonNickName(String reviewPersonNickName) {
		this.reviewPersonNickName = reviewPersonNickName;
	}
	public String getReviewTime() {
		return reviewTime;
	}
	public void setReviewTime(String reviewTime) {
		this.reviewTime = reviewTime;
	}
	public String getReviewType() {
		return reviewType;
	}
	public void setReviewType(String reviewType) {
		this.reviewType = reviewType;
	}
	public String getReviewPersonUrl() {
		return reviewPersonUrl;
	}
	public void setReviewPersonUrl(String reviewPersonUrl) {
		this.reviewPersonUrl = reviewPersonUrl;
	}
	public String getBeReplyPerson() {
		return beReplyPerson;
	}
	public void setBeReplyPerson(String beReplyPerson) {
		this.beReplyPerson = beReplyPerson;
	}
	public String getParentReviewId() {
		return parentReviewId;
	}
	public void setParentReviewId(String parentReviewId) {
		this.parentReviewId = parentReviewId;
	}
	public String getBeReplyPersonNickName() {
		return beReplyPersonNickName;
	}
	public void setBeReplyPersonNickName(String beReplyPersonNickName) {
		this.beReplyPersonNickName = beReplyPersonNickName;
	}
}
