/*
 * Holds the full details of one order: receiver, goods, prices, times, delivery and feedback
 * fields, all strings with only getters. It also keeps a pay countdown. getLeftTime parses
 * remainPayTime into leftTime on the first read, and setTimeDown then lowers it by one per call.
 * Any setTimeDown calls made before that first read are lost, because the parse overwrites
 * leftTime.
 */
package com.dallara.diy.entity;

import android.text.TextUtils;

public class DiyOrderDetail {

	private String orderId;
	private String orderCode;
	private String orderStatus;
	private String receiverName;
	private String receiverPhone;
	private String receiverAddress;
	private String goodsImageUrl;
	private String packName;
	private String mouldDes;
	private String sceneOrderName;
	private String diyProperties;
	private String mouldName;
	private String goodsPrice;
	private String buyCount;
	private String coinUsePrice;
	private String payCash;
	private String buyerMessage;
	private String orderCreateTime;
	private String payTime;
	private String sendTime;
	private String recvTime;
	private String remainPayTime;
	/**
	 * -1 together with leftTimeRead being false marks a count that has not been parsed yet.
	 */
	private int leftTime = -1;
	/**
	 * Guards the one-time parse in getLeftTime.
	 */
	private boolean leftTimeRead;
	
	private String goodsState;
	private String expressCompany;
	private String expressNo;
	
	private String contactName;
	private String contactPhoneNum;
	private String problem;
	private String feedback;
	private String sceneId;

	public String getMouldDes() {
		return mouldDes;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public String getGoodsImageUrl() {
		return goodsImageUrl;
	}

	public String getSceneOrderName() {
		return sceneOrderName;
	}

	public String getDiyProperties() {
		return diyProperties;
	}

	public String getPackName() {
		return packName;
	}

	public String getMouldName() {
		return mouldName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public String getBuyCount() {
		return buyCount;
	}

	public String getCoinUsePrice() {
		return coinUsePrice;
	}

	public String getPayCash() {
		return payCash;
	}

	public String getBuyerMessage() {
		return buyerMessage;
	}

	public String getOrderCreateTime() {
		return orderCreateTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getReceiveTime() {
		return recvTime;
	}

	public String getRemainPayTime() {
		return remainPayTime;
	}

	public String getExpressCompany() {
		return expressCompany;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public String getSceneId() {
		return sceneId;
	}

	public String getGoodsState() {
		return goodsState;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactPhoneNum() {
		return contactPhoneNum;
	}

	public String getProblem() {
		return problem;
	}

	public String getFeedback() {
		return feedback;
	}

	// lazily initialised from remainPayTime
	public int getLeftTime() {
		// remainPayTime is parsed only on the first read. After that, a count that setTimeDown
		// takes below zero is kept.
		if (!leftTimeRead && leftTime <= -1) {
			leftTimeRead = true;
			// Null or empty remainPayTime gives 0. A non-numeric string makes parseInt throw
			// NumberFormatException. Because leftTimeRead is already true at that point, later
			// reads return the unparsed -1 without retrying.
			if (TextUtils.isEmpty(remainPayTime))
				leftTime = 0;
			else
				leftTime = Integer.parseInt(remainPayTime);
		}
		return leftTime;
	}

	/**
	 * No floor is applied here, so a count of 0 becomes -1, then -2.
	 */
	public void setTimeDown() {
		--leftTime;
	}

}
