/*
 * Read-only record of a gift bag order with all values held as Strings; the class assigns no field
 * itself, so each getter returns null unless the fields are filled from outside.
 */
package com.dallara.entity;

public class TeaGift {
	private String orderId;
	private String giftBagTitle;
	private String event;
	private String createTime;
	private String gainTime;
	private String expireTime;
	private String headUrl;
	private String orderStatus;
	public String getOrderId() {
		return orderId;
	}
	public String getGiftBagTitle() {
		return giftBagTitle;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	public String getGainTime() {
		return gainTime;
	}
	public String getEvent() {
		return event;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	
	
}
