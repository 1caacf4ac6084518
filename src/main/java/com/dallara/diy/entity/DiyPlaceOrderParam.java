/*
 * Collects the fields needed to place an order. Ids and the picture URL are copied from a
 * SaveMouldParam, and the tea choice comes from setTeaParam. Receipt, coupon and store values have
 * setters. Price, express text, coin count and the two limits have only getters.
 */
package com.dallara.diy.entity;

import android.text.TextUtils;

public class DiyPlaceOrderParam {

	// 需要从SaveMouldParam内取
	private String sceneId;
	private String packId;
	private String mouldId;
	private String scenePackId;
	private String synPicUrl;
	private String orderName;
	private double goodsPrice;
	private String expressDes;
	private int hasCoinCount;
	private int CoinUseLimit;
	private int buyLimit;
	
	private String sceneOrderName;

	// 需要自己手动设置
	private String teaId;
	private String teaName;
	private String teaSpec;

	private String receiptType;	
	private String receiptName;
	/**
	 * Coupon and store ids stay 0 until their setters are called.
	 */
	private int shopCouponId;
	private int platformCouponId;
	private int storeId;
	
	/**
	 * Copies the four ids and the picture URL from the saved mould; its name is not taken. Calling
	 * this again overwrites the earlier values.
	 */
	public void setMouldParam(SaveMouldParam mould) {
		sceneId = mould.getSceneId();
		packId = mould.getPackId();
		mouldId = mould.getMouldId();
		scenePackId = mould.getScenePackId();
		synPicUrl = mould.getSyncImgUrl();
	}

	/**
	 * Sets all three tea fields together; of these, only teaId has a getter here.
	 */
	public void setTeaParam(String teaId, String teaName, String teaSpec) {
		this.teaId = teaId;
		this.teaName = teaName;
		this.teaSpec = teaSpec;
	}

	public int getShopCouponId() {
		return shopCouponId;
	}

	public void setShopCouponId(int shopCouponId) {
		this.shopCouponId = shopCouponId;
	}

	public int getPlatformCouponId() {
		return platformCouponId;
	}

	public void setPlatformCouponId(int platformCouponId) {
		this.platformCouponId = platformCouponId;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public String getReceiptType() {
		return receiptType;
	}

	public void setReceiptType(String receiptType) {
		this.receiptType = receiptType;
	}

	public String getReceiptName() {
		return receiptName;
	}

	public void setReceiptName(String receiptName) {
		this.receiptName = receiptName;
	}

	public String getSceneId() {
		return sceneId;
	}

	public String getPackId() {
		return packId;
	}

	public String getMouldId() {
		return mouldId;
	}

	public String getScenePackId() {
		return scenePackId;
	}

	public String getSynPicUrl() {
		return synPicUrl;
	}

	public String getTeaId() {
		return teaId;
	}

	// falls back to orderName when sceneOrderName is empty
	public String getSceneOrderName() {
		// TextUtils.isEmpty treats both null and "" as empty, so either one falls back, and the
		// result can still be null when orderName is null.
		if (!TextUtils.isEmpty(sceneOrderName))
			return sceneOrderName;
		else
			return orderName;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public String getExpressDes()
	{
		return expressDes;
	}
	
	public int getHasCoinCount() {
		return hasCoinCount;
	}
	
	public int getCoinUseLimit()
	{
		return CoinUseLimit;
	}
	
	// an unset limit counts as 1
	public int getBuyLimit()
	{
		// The 1 is stored back into buyLimit, so later reads also see 1. A negative limit is
		// returned unchanged.
		if (buyLimit==0)
			buyLimit=1;
		return buyLimit;
	}
}
