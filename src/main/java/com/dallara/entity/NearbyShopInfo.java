/*
 * A nearby seller with contact, avatar, distance, counts and its product list. The count and score
 * getters replace empty values with "0", and setProductEmpty guarantees a non-null empty list.
 */
package com.dallara.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NearbyShopInfo {
	private String sortId;
	private String phoneNum;
	private String nickName;
	private String headImgUrl;
	private String distance;
	private String orderedCount;
	private String evaluateScore;
	private List<NearbyShopProductInfo> productList;
	
	public String getPhoneNum() {
		return phoneNum;
	}
	public String getNickName() {
		return nickName;
	}
	public String getHeadImgUrl() {
		return headImgUrl;
	}
	public String getDistance() {
		return distance;
	}
	/**
	 * Returns "0" for null or "", so the text can be shown without a null check; "" gives "0" and
	 * "12" gives "12".
	 */
	public String getOrderedCount() {
		return TextUtils.isEmpty(orderedCount) ? "0" : orderedCount;
	}
	public String getEvaluateScore() {
		return TextUtils.isEmpty(evaluateScore) ? "0" : evaluateScore;
	}
	public String getSortId() {
		return sortId;
	}
	public List<NearbyShopProductInfo> getProductList() {
		return productList;
	}
	/**
	 * Creates a new list when productList is null, otherwise clears the existing one in place, so
	 * a caller still holding the list from getProductList sees it emptied as well.
	 */
	public void setProductEmpty() {
		if (productList == null) {
			productList = new ArrayList<NearbyShopProductInfo>();
		}else {
			productList.clear();
		}
		
	}
	
}
