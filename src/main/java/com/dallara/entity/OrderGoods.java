/*
 * A goods line inside an order: product details, quantity, DIY flags and a bigSpec value. Its
 * image field holds comma-separated URLs, and getChiefGoodsImgUrl returns only the first.
 */
package com.dallara.entity;

import android.text.TextUtils;

public class OrderGoods {
	private String packId;
	private String goodsId;
	private String goodsName;
	private String goodsDes;
	private String goodsPrice;
	private String buyCount;
	private String diyProperties;
	private String packName;
	private String packPrice;
	private String packCapacity;
	/**
	 * Comma-separated list of URLs in one string.
	 */
	private String goodsImgUrl;
	/**
	 * Both are plain int codes with no values defined here.
	 */
	private int isDiy;
	private int abnormalFlag;
	private String bigSpec;

	/**
	 * Null or "" gives ""; otherwise the string is split on commas and the first part returned, so
	 * "a.jpg,b.jpg" gives "a.jpg".
	 */
	public String getChiefGoodsImgUrl() {
		return TextUtils.isEmpty(goodsImgUrl) ? "" : goodsImgUrl.split(",")[0];
	}

	public String getGoodsID() {
		return goodsId;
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

	public String getDiyProperties() {
		return diyProperties;
	}

	public int getIsDiy() {
		return isDiy;
	}

	public int getAbnormalFlag() {
		return abnormalFlag;
	}

	public String getBigSpec() {
		return bigSpec;
	}
	
}
