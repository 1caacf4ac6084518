/*
 * A Serializable copy of PrePurchaseProduct with the same fields and the same derived views, so a
 * product can be passed wherever Java serialization is required. The copy constructor reads each
 * value through the source's getters, including needJudgeTime, which here can later be changed
 * with setNeedJudgeTime. Date-based methods parse yyyy-MM-dd HH:mm:ss strings against the current
 * clock, and only the start countdown is offered. getTotalCount and getProgress fall back to zero
 * on missing or non-integer counts.
 */
package com.dallara.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PrePurchaseProductSeri implements Serializable{
	
	/**
	 * A fixed version id. Changing it makes previously serialized instances fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String headImageUrl;
	private String nickName;
	private String releaseTime;
	private String goodsId;
	private String goodsName;
	private String goodsDes;
	private ArrayList<String> thumbnailUrls;
	private String goodsPrice;
	private String marketPrice;
	private String orderedCount;
	private String RemainCount;
	private String orderStartTime;
	private String orderEndTime;
	private String commentsCount;
	private String goodsDetailUrl;
	private String goodsShareUrl;
	private String sellerPhoneNum;
	private String orderId;
	
	
	/**
	 * Copied from the source by the copy constructor. Unlike in PrePurchaseProduct, it can be
	 * changed afterwards through setNeedJudgeTime.
	 */
	private boolean needJudgeTime = true;
	
	public PrePurchaseProductSeri(){}
	
	/**
	 * Counts arrive through getters that turn an empty value into "0", so the copy's getTotalCount
	 * sums where the source returns early. For example, an empty remaining count with ordered "5"
	 * gives "0" in the source but "5" here.
	 */
	public PrePurchaseProductSeri(PrePurchaseProduct product){
		headImageUrl = product.getHeadImageUrl();
		nickName = product.getNickName();
		releaseTime = product.getReleaseTime();
		goodsId = product.getGoodsId();
		goodsName = product.getGoodsName();
		goodsDes = product.getGoodsDes();
		// The same ArrayList object is shared with the source product, so a change to one list
		// shows in the other.
		thumbnailUrls = product.getThumbnailUrls();
		goodsPrice = product.getGoodsPrice();
		marketPrice = product.getMarketPrice();
		orderedCount = product.getOrderedCount();
		RemainCount = product.getRemainCount();
		orderStartTime = product.getOrderStartTime();
		orderEndTime = product.getOrderEndTime();
		commentsCount = product.getCommentsCount();
		goodsDetailUrl = product.getGoodsDetailUrl();
		goodsShareUrl = product.getGoodsShareUrl();
		sellerPhoneNum = product.getSellerPhoneNum();
		orderId = product.getOrderId();
		needJudgeTime = product.isNeedJudgeTime();
	}
	
	
	/**
	 * Carries only image and id, with no thumbnails, and clears needJudgeTime.
	 */
	public PrePurchaseProductSeri(String headImageUrl,String goodsId){
		this.headImageUrl = headImageUrl;
		this.goodsId = goodsId;
		// Sets an empty list rather than null; getOneProductPic returns "" in both cases.
		thumbnailUrls = new ArrayList<String>();
		needJudgeTime = false;
	}
	
	public boolean isNeedJudgeTime() {
		return needJudgeTime;
	}
	
	
	public String getHeadImageUrl() {
		return headImageUrl;
	}


	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}


	public String getNickName() {
		return nickName;
	}


	public void setNickName(String nickName) {
		this.nickName = nickName;
	}


	public String getReleaseTime() {
		return releaseTime;
	}


	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}


	public String getGoodsId() {
		return goodsId;
	}


	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}


	public String getGoodsName() {
		return goodsName;
	}


	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}


	public String getGoodsDes() {
		return goodsDes;
	}


	public void setGoodsDes(String goodsDes) {
		this.goodsDes = goodsDes;
	}


	public ArrayList<String> getThumbnailUrls() {
		return thumbnailUrls;
	}


	public void setThumbnailUrls(ArrayList<String> thumbnailUrls) {
		this.thumbnailUrls = thumbnailUrls;
	}
	
	public String getOneProductPic() {
		// Returns the first thumbnail, or "" when the list is null or empty.
		return (thumbnailUrls == null || thumbnailUrls.isEmpty())?"":thumbnailUrls.get(0);
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}


	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}


	public String getMarketPrice() {
		return marketPrice;
	}


	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}


	public String getOrderedCount() {
		// Substitutes "0" for an empty count. getTotalCount and getProgress test the raw field
		// instead.
		return TextUtils.isEmpty(orderedCount)?"0":orderedCount;
	}

	public void setOrderedCount(String orderedCount) {
		this.orderedCount = orderedCount;
	}


	public String getRemainCount() {
		return TextUtils.isEmpty(RemainCount)?"0":RemainCount;
	}


	public void setRemainCount(String remainCount) {
		RemainCount = remainCount;
	}


	public String getOrderStartTime() {
		return orderStartTime;
	}


	public void setOrderStartTime(String orderStartTime) {
		this.orderStartTime = orderStartTime;
	}


	public String getOrderEndTime() {
		return orderEndTime;
	}


	public void setOrderEndTime(String orderEndTime) {
		this.orderEndTime = orderEndTime;
	}


	public String getCommentsCount() {
		return commentsCount;
	}


	public void setCommentsCount(String commentsCount) {
		this.commentsCount = commentsCount;
	}


	public String getGoodsDetailUrl() {
		return goodsDetailUrl;
	}


	public void setGoodsDetailUrl(String goodsDetailUrl) {
		this.goodsDetailUrl = goodsDetailUrl;
	}
	
	public String getGoodsShareUrl() {
		return goodsShareUrl;
	}

	public void setGoodsShareUrl(String goodsShareUrl) {
		this.goodsShareUrl = goodsShareUrl;
	}

	public String getSellerPhoneNum() {
		return sellerPhoneNum;
	}
	
	
	
	/**
	 * Returns the same results as PrePurchaseProduct.getLeftDays: "x" for missing or unparseable
	 * times, "-1" before the start, "0" after the end, and otherwise the days left including
	 * today.
	 */
	public String getLeftDays(){
		String leftDays = "x";
		if (!TextUtils.isEmpty(orderEndTime)&&!TextUtils.isEmpty(orderStartTime)) {
			
			SimpleDateFormat sdf=(SimpleDateFormat) SimpleDateFormat.getInstance();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			try {
				Calendar nowTime = Calendar.getInstance();
				Calendar selectTime = Calendar.getInstance();				
				Date start = sdf.parse(orderStartTime);
				selectTime.setTime(start);
				if (selectTime.after(nowTime)) {
					return "-1";
				}
				Date end = sdf.parse(orderEndTime);
				selectTime.setTime(end);
				if (selectTime.before(nowTime)) {
					return "0";
				}
				// Example: now on day 200 and end on day 210 gives 210 − 200 + 1 = 11.
				int days = selectTime.get(Calendar.DAY_OF_YEAR) - nowTime.get(Calendar.DAY_OF_YEAR) + 1;
				// Example: now on day 360 of a 365-day year and end on day 5 of the next gives 5 −
				// 360 + 1 = −354, plus 365 = 11.
				if (selectTime.get(Calendar.YEAR) != nowTime.get(Calendar.YEAR)) {
					//考虑跨年，目前不考虑销售周期超过一年
					days += nowTime.getActualMaximum(Calendar.DAY_OF_YEAR);
				}
				leftDays = days+"";
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return leftDays;
	}
	
	/**
	 * Counts down to orderStartTime as HH:mm:ss with hours not capped. For example, 7260 seconds
	 * gives 2 hours, 1 minute and 0 seconds, formatted as "02:01:00".
	 */
	public String beginCountDown(){
		String countDown = "00:00:00";
		
		SimpleDateFormat sdf=(SimpleDateFormat) SimpleDateFormat.getInstance();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		
		Calendar nowTime = Calendar.getInstance();
		Calendar selectTime = Calendar.getInstance();	
		
		try {
			Date d=sdf.parse(orderStartTime);
			selectTime.setTime(d);
			
			
			long diff = (selectTime.getTimeInMillis() - nowTime.getTimeInMillis()) / 1000;
			int hours = (int) (diff/3600);
			int minute = (int) ((diff - hours * 3600)/60);
			int seconds = (int) (diff%60);
			// The string is cleared only after the parse succeeds, so a ParseException returns
			// "00:00:00".
			countDown = "";
			if (hours < 10) {
				countDown += "0";
			}
			countDown += hours +":";
			if (minute < 10) {
				countDown += "0";
			}
			countDown += minute + ":";
			if (seconds < 10) {
				countDown += "0";
			}
			countDown += seconds;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return countDown;
	}
	
	/**
	 * Tests the raw fields, so a missing count returns "0". A non-integer count is caught and also
	 * leaves "0".
	 */
	public String getTotalCount(){
		String totoalCount = "0";
		if (TextUtils.isEmpty(RemainCount)||TextUtils.isEmpty(orderedCount)) {
			return totoalCount;
		}
		try {
			int remain = Integer.parseInt(RemainCount);
			int order = Integer.parseInt(orderedCount);
			totoalCount = (remain + order) + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totoalCount;
	}
	
	/**
	 * Gives the ordered share of all units. For example, ordered 3 and remain 1 gives 3 / 4 =
	 * 0.75. It returns 0 when a count is missing or unparseable, or when the total is zero.
	 */
	public double getProgress(){
		double progress = 0;
		if (TextUtils.isEmpty(RemainCount)||TextUtils.isEmpty(orderedCount)) {
			return progress;
		}
		try {
			int remain = Integer.parseInt(RemainCount);
			int order = Integer.parseInt(orderedCount);
			// The cast makes the division floating point; integer division would give 0 for any
			// partial fill.
			progress = (remain + order) == 0 ? 0 : (double)order / (remain + order);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progress;
	}
	
	public String getOrderId() {
		return orderId;
	}
	/**
	 * This is the only way to change the flag after construction.
	 */
	public void setNeedJudgeTime(boolean needJudgeTime) {
		this.needJudgeTime = needJudgeTime;
	}
	
	
	
}
