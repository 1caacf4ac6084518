/*
 * Goods shown alongside a review, read through getters that turn missing image and price values
 * into empty strings.
 */
package com.dallara.entity;

import android.text.TextUtils;

public class RemarkGoods {
	private String orderId;
	private String goodsName;
	private String goodsImageUrl;
	private String goodsPrice;
	private String goodsId;
	
	public String getGoodsId() {
		return goodsId;
	}

	public String getOrderId() {
		return orderId;
	}
	
	public String getGoodsName() {
		return goodsName;
	}
	
	public String getGoodsImageUrlOne() {
		// Example: "a.jpg,b.jpg" gives "a.jpg". A string without commas is returned whole.
		return TextUtils.isEmpty(goodsImageUrl)?"":(goodsImageUrl.split(","))[0];
	}
	
	public String getGoodsPrice() {
		return TextUtils.isEmpty(goodsPrice)?"":goodsPrice;
	}
	
}
