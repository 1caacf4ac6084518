/*
 * One product of a nearby shop: id, type, name, prices, image, description and counts. Score and
 * ordered count default to "0" when empty, and a comparator orders products by goods type.
 */
package com.dallara.entity;

import android.text.TextUtils;

import java.util.Comparator;

public class NearbyShopProductInfo {
	
	private String goodsId;
	private String goodsType;
	private String goodsName;
	/**
	 * Both prices are plain strings; no arithmetic or formatting is done here.
	 */
	private String goodsPrice;
	private String marketPrice;
	private String goodsImageUrl;
	private String goodsDec;
	private String inventoryCount;
	private String orderedCount;
	private String evaluateScore;
	
	public String getGoodsId() {
		return goodsId;
	}
	/**
	 * Empty-to-"0" fallback: null or "" returns "0", any other text is returned unchanged.
	 */
	public String getEvaluateScore() {
		return TextUtils.isEmpty(evaluateScore) ? "0" : evaluateScore;
	}
	public String getOrderedCount() {
		return TextUtils.isEmpty(orderedCount) ? "0" : orderedCount;
	}
	public String getGoodsType() {
		return goodsType;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getGoodsPrice() {
		return goodsPrice;
	}
	public String getMarketPrice() {
		return marketPrice;
	}
	public String getGoodsImageUrl() {
		return goodsImageUrl;
	}
	public String getGoodsDec() {
		return goodsDec;
	}
	public String getInventoryCount() {
		return inventoryCount;
	}
	/**
	 * Returns a new comparator on each call that compares goodsType as strings, so numeric-looking
	 * types sort lexicographically, with "10" before "9". A null goodsType on either side throws
	 * NullPointerException.
	 */
	public static Comparator<NearbyShopProductInfo> getComparator() {

		return new Comparator<NearbyShopProductInfo>() {

			@Override
			public int compare(NearbyShopProductInfo lhs, NearbyShopProductInfo rhs) {
				return lhs.getGoodsType().compareTo(rhs.getGoodsType());
			}
		};
	}

}
