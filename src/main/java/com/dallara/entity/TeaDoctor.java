/*
 * Holds one tea article's fields, read through getters only; no setter or constructor exists here,
 * so only the view count can change once an instance exists.
 */
package com.dallara.entity;

/**
 * 茶知识文章
 */
public class TeaDoctor {

	private String articleId;
	private String articleType; // 6:茶文章（记录浏览次数）
	private String articleTitle;
	private String articleUrl;
	private String shareUrl;
	private String articleDescribe;
	private String sharePhotoUrl;
	private String orderId; // 分页用
	private int viewCount; // 浏览次数

	public String getArticleId() {
		return articleId;
	}

	public String getArticleType() {
		return articleType;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getArticleDescribe() {
		return articleDescribe;
	}

	public String getSharePhotoUrl() {
		return sharePhotoUrl;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getViewCount() {
		return viewCount;
	}

	/**
	 * Raises the in-memory count by one; nothing in this class writes it anywhere else.
	 */
	public void addViewCount() {
		viewCount++;
	}
}
