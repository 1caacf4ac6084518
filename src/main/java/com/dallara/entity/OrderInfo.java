/*
 * Holds one order's display data behind getters, plus a payment countdown kept as mutable state.
 * The remaining pay time arrives as a string and is parsed into remainTimeCount the first time
 * getRemainPayTime or getLeftSeconds runs. After that, leftTimeDown ticks it toward zero, and both
 * getters read the ticked value. Apart from setOrderStatus, nothing in this class assigns the
 * fields.
 */
package com.dallara.entity;

import android.text.TextUtils;

import com.dallara.util.StrUtil;

import java.util.ArrayList;

public class OrderInfo {
	
	private String goodsDes;//商品描述
	/**
	 * The value -1 marks remainPayTime as not yet parsed, so the first getter call fills it in.
	 * leftTimeDown does nothing while it is still -1.
	 */
	private int remainTimeCount = -1;
	private int goodsState;
	
		private String orderStatus;
		private String orderId;
		private String nickName;
		private String goodsName;
		private String goodsId;//商品id
		private String goodsPrice;
		private String remainPayTime;
		private String buyCount;
		private ArrayList<String> goodsImageUrl;
		private String payPrice;
		private String expressNo;
		private String expressCompany;
		private String rowNum;
		private String goodsType;
		
		public String getOrderStatus() {
			return orderStatus;
		}
		
		public String getOrderId() {
			return orderId;
		}		
		
		public String getNickName() {
			return nickName;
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
		
		public String getGoodsImageUrl(){
			// Returns the first image only, or "" when the list is null or empty, so callers never
			// get null here.
			return goodsImageUrl!=null&&!goodsImageUrl.isEmpty()?goodsImageUrl.get(0):"";
		}
		
		public String getPayPrice() {
			return payPrice;
		}
		
		public String getRemainPayTime(){
			// A null or empty string counts as 0. A non-numeric string makes Integer.parseInt
			// throw NumberFormatException on every call, because the sentinel stays -1.
			if (remainTimeCount == -1) {
				if (TextUtils.isEmpty(remainPayTime)) {
					remainTimeCount = 0;
				}else {
					remainTimeCount = Integer.parseInt(remainPayTime);
				}
			}
			return StrUtil.leftPayTime(remainTimeCount);
		}
		
		public int getLeftSeconds(){
			// Returns the raw count, not the formatted string. It shares remainTimeCount with
			// getRemainPayTime, so the two stay in step.
			if (remainTimeCount == -1) {
				if (TextUtils.isEmpty(remainPayTime)) {
					remainTimeCount = 0;
				}else {
					remainTimeCount = Integer.parseInt(remainPayTime);
				}
			}
			return remainTimeCount;
		}
		
		public String getExpressNo() {
			return expressNo;
		}
		
		public String getExpressCompany() {
			return expressCompany;
		}
		
		public void leftTimeDown() {
			// Stops at zero. For example, remainPayTime "90" parsed and then three calls gives 87.
			if (remainTimeCount > 0) {
				--remainTimeCount;
			}
		}
		
		public void setOrderStatus(String orderStatus) {
			this.orderStatus = orderStatus;
		}
		
		public String getRowNum() {
			return rowNum;
		}
		
		public int getGoodsState(){
			return goodsState;
			
		}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsType() {
		return goodsType;
	}
}
