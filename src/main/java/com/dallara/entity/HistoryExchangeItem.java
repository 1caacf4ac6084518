/*
 * One past tea-coin exchange, with the item taken, the person receiving it and the shipping
 * details.
 */
package com.dallara.entity;

/**
 * 茶币兑换记录
 */
public class HistoryExchangeItem {

	private String id;
	private String name;
	private String url;
	private String imgUrl;
	private String time;
	private String recvPersonName;
	/**
	 * This is a string code, so test it with "1".equals(...) rather than ==. Other values are not
	 * spelled out here.
	 */
	private String expressStatus; // 1:已发货
	private String expressTime;
	private String expressType;
	private String expressNum;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTime() {
		return time;
	}

	public String getRecvPersonName() {
		return recvPersonName;
	}

	public String getExpressStatus() {
		return expressStatus;
	}

	public String getExpressTime() {
		return expressTime;
	}

	public String getExpressType() {
		return expressType;
	}

	public String getExpressNum() {
		return expressNum;
	}
}
