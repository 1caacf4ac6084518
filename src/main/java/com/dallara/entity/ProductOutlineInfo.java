/*
 * One row of a product list: name, price and weight with their units, pictures, view count, owner
 * and distance. Every scalar is a string, so sorting or comparing needs parsing.
 */
package com.dallara.entity;

import java.util.List;

/**
 * 产品列表的一项
 */
public class ProductOutlineInfo {

	private String productId;
	private String productName;
	private String productPrice;
	private String priceUnit;
	private String productWeight;
	private String weightUnit;
	private List<BusinessPic> picList;
	private String lookNum;
	private String memberId;
	private String memberNickName;
	/**
	 * Kilometres as text, so "1.5" means one and a half km. Sorting these strings without parsing
	 * would put "10" before "9".
	 */
	private String distance; // 单位km
	private String productTag; // 新茶、促销
	private String updateTime;

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public String getProductWeight() {
		return productWeight;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public List<BusinessPic> getPicList() {
		return picList;
	}

	public String getLookNum() {
		return lookNum;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getMemberNickName() {
		return memberNickName;
	}

	public String getDistance() {
		return distance;
	}

	public String getProductTag() {
		return productTag;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
