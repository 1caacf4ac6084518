/*
 * One order line for a single product, combining goods, receiver, seller, payment and stage
 * timestamps. Most getters return fields unchanged. Two convert: getGoodsImageUrl picks the first
 * image URL, and getRemainPayTime turns its text into an int.
 */
package com.dallara.entity;

import android.text.TextUtils;

import java.util.ArrayList;

public class OrderDetailInfo {
	
	private String orderId;
	private String orderNo;
	private String goodsName;
	private String goodsDes;
	private String goodsPrice;
	private String buyCount;
	/**
	 * Holds several URLs, but only the first can be read through this class.
	 */
	private ArrayList<String> goodsImageUrl;
	private String expressCompany;
	private String expressNo;
	private String orderStatus;
	private String receiveName;
	private String receivePhone;
	private String receiveAddress;
	private String sellerPhoneNum;
	private String nickName;
	/**
	 * Coin and payment amounts are strings and never parsed here.
	 */
	private String coinUsePrice;
	private String payPrice;
	private String orderMessage;
	private String orderCreateTime;
	private String payTime;
	private String sendTime;
	private String receiveTime;
	/**
	 * Kept as text and converted on every read by getRemainPayTime.
	 */
	private String remainPayTime;
	private String headImageUrl;
	/**
	 * Plain int state code; no values are defined in this class.
	 */
	private int goodsState;
	private String goodsId;
	private String goodsType;
	
	public String getOrderId() {
		return orderId;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getGoodsDes() {
		return goodsDes;
	}
	public String getGoodsPrice() {
		return goodsPrice;
	}
	public String getBuyCount() {
		return buyCount;
	}
	/**
	 * Returns "" for a null or empty list; otherwise the first element, so ["a.jpg","b.jpg"] gives
	 * "a.jpg".
	 */
	public String getGoodsImageUrl() {
		if (goodsImageUrl == null || goodsImageUrl.isEmpty()) {
			return "";
		}
		return goodsImageUrl.get(0);
	}
	public String getExpressCompany() {
		return expressCompany;
	}
	public String getExpressNo() {
		return expressNo;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public String getReceiveName() {
		return receiveName;
	}
	public String getReceivePhone() {
		return receivePhone;
	}
	public String getReceiveAddress() {
		return receiveAddress;
	}
	public String getSellerPhoneNum() {
		return sellerPhoneNum;
	}
	public String getNickName() {
		return nickName;
	}
	public String getCoinUsePrice() {
		return coinUsePrice;
	}
	public String getPayPrice() {
		return payPrice;
	}
	public String getOrderMessage() {
		return orderMessage;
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
		return receiveTime;
	}
	/**
	 * Null or "" gives 0; otherwise Integer.parseInt, so "90" gives 90, while text such as " 90"
	 * or "1.5" throws NumberFormatException.
	 */
	public int getRemainPayTime() {
		return TextUtils.isEmpty(remainPayTime) ? 0 : Integer.parseInt(remainPayTime);
	}
	public String getHeadImageUrl() {
		return headImageUrl;
	}
	public int getGoodsState() {
		return goodsState;
	}
	public String getGoodsId() {
		return goodsId;
	}
	
	public String getGoodsType() {
		return goodsType;
	}
	
}
