/*
 * Holds one picture entry of a share: ids, a content string, a creation time, an order number and
 * a second content string.
 */
package com.dallara.entity;

public class SharePicInfo {
	private String shareId;
	private String picId;
	private String picCotent;
	private String createTime;
	private int orderNo;
	private String picCotentContract;
	public SharePicInfo()
	{
		
	}
	/**
	 * Sets only picCotentContract; every other field stays null and orderNo stays 0, so
	 * getPicCotent, which TopicDetailItem.turnFromImage reads, returns null for such an instance.
	 */
	public SharePicInfo(String url)
	{
		picCotentContract=url;
		
	}
	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getPicCotent() {
		return picCotent;
	}

	public void setPicCotent(String picCotent) {
		this.picCotent = picCotent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getPicCotentContract() {
		return picCotentContract;
	}
	public void setPicCotentContract(String picCotentContract) {
		this.picCotentContract = picCotentContract;
	}
	public int getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
}
