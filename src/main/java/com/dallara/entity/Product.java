/*
 * One farmer's product as listed, with pictures, view count, recent viewers and map position.
 * Price, weight, view count and coordinates are all strings, and each amount has its own unit
 * string. Any numeric work needs parsing first.
 */
package com.dallara.entity;

import java.util.List;

/**
 * 茶农的产品
 */
public class Product {

	private String productId;
	private String productName;
	private String productPrice;
	private String priceUnit;
	private String productWeight;
	private String weightUnit;
	private List<BusinessPic> picList;
	private String lookNum;
	private List<ActivityMemberInfo> browseList;
	private String processTechnic;
	private String updateTime;
	/**
	 * Latitude and longitude are kept as text; parse both to double before placing a map marker.
	 */
	private String lat;
	private String lng;
	private String productLocation;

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

	public List<ActivityMemberInfo> getBrowseList() {
		return browseList;
	}

	public String getProcessTechnic() {
		return processTechnic;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getProductLocation() {
		return productLocation;
	}
}
