/*
 * Holds one row of an order list, with a pay countdown parsed from remainPayTime. setTimeDown
 * keeps the count at zero or above, and setOrderStatus lets the row's status change in place.
 */
package com.dallara.diy.entity;

import android.text.TextUtils;

public class DiyOrderListModel {

 	private String orderId;	
 	private String teaName;	
 	private String goodsPrice;	
 	private String buyCount;	
	private String remainPayTime;
	private int leftTime = -1;
	private String synPicUrl;
	private String mouldName;
	private String mouldDes;
	private String orderStatus;
	private String packName;
	private String payPrice;	
	private String expressNo;	
	private String expressCompany;	
	private String goodsState;	
	private String sceneId;	
	private String sceneOrderName;	
	
	public String getOrderStatus() {
		return orderStatus;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSynPicUrl() {
		return synPicUrl;
	}

	public String getSceneOrderName() {
		return sceneOrderName;
	}

	public String getTeaName() {
		return teaName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public String getBuyCount() {
		return buyCount;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public String getGoodsState() {
		return goodsState;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public String getExpressCompany() {
		return expressCompany;
	}

	// lazily initialised from remainPayTime
	public int getLeftTime() {
		// -1 is the only not-yet-parsed marker. Calling setTimeDown first turns -1 into 0, and
		// then remainPayTime is never parsed. If remainPayTime is "-1", the string is parsed again
		// on every read.
		if (leftTime == -1) {
			if (TextUtils.isEmpty(remainPayTime))
				leftTime = 0;
			else
				leftTime = Integer.parseInt(remainPayTime);
		}
		return leftTime;
	}

	public void setTimeDown() {
		--leftTime;
		// Clamps at zero: 1 goes to 0, and 0 stays 0.
		if (leftTime < 0)
			leftTime = 0;
	}

	public void setOrderStatus(String status) {
		orderStatus=status;
	}
}
