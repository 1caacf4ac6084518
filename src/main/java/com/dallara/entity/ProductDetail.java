/*
 * Full view of one product: the listing fields plus a description, the owner's profile and a
 * contact phone. Every value, including price, weight, coordinates and sale status, is kept as a
 * string.
 */
package com.dallara.entity;

/**
 * 产品详情
 */
public class ProductDetail {

	private String productId;
	private String productName;
	private String productPrice;
	private String priceUnit;
	private String productWeight;
	private String weightUnit;
	private String processTechnic;
	private String productDescribe;
	private String productLocation;
	/**
	 * Coordinates are kept as text. Parse them to double before map use; Double.parseDouble throws
	 * on an empty string.
	 */
	private String lat;
	private String lng;
	private String ownerId;
	private String ownerNickName;
	private String ownerHeadUrl;
	private String contactPhoneOne;
	/**
	 * Use "0".equals(...) to detect a delisted product; other values are not spelled out here.
	 */
	private String sellStatus; // 0:已下架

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

	public String getProcessTechnic() {
		return processTechnic;
	}

	public String getProductDescribe() {
		return productDescribe;
	}

	public String getProductLocation() {
		return productLocation;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerNickName() {
		return ownerNickName;
	}

	public String getOwnerHeadUrl() {
		return ownerHeadUrl;
	}

	public String getContactPhoneOne() {
		return contactPhoneOne;
	}

	public String getSellStatus() {
		return sellStatus;
	}
}
