/*
 * Data holder for one share post, with almost every value, counts included, kept as a String. Two
 * members derive values instead of passing them through: getFormatShareText turns the raw text
 * into a SpannableString via ExpressionUtil, and isRewarded reduces hasReward to a boolean. The
 * reward count is the only field changed arithmetically, through addRewardNum, which parses it,
 * adds to it and writes it back as text.
 */
package com.dallara.entity;

import android.text.SpannableString;
import android.text.TextUtils;

import com.dallara.util.ExpressionUtil;

import java.util.List;

public class ShareInfo {
	private String shareId;
	private String sharePeopleId;
	private String sharePeopleAccount;
	private String sharePeopleName;
	private String sharePeoplePicUrl;
	private String shareType;
	private String shareTime;
	private String shareText;
	private String shareAdio;
	private String locationName;
	private String lng;
	private String lat;
	private String audio_time;
	private String praiseNum;
	private String reviewNum;
	private String rewardNum;
	private String coverUrl; // 封面链接
	private String hasReward;
	/**
	 * Starts as "0", so an object whose flag was never set reads as not praised rather than null.
	 */
	private String hasPraise = "0"; // 是否已点赞
	/**
	 * Defaults to "0" like hasPraise, so the getter returns null only if setHasAttent(null) was
	 * called.
	 */
	private String hasAttent="0";//是否已关注
	private String isCommonAttent;//是否共同关注
	private List<ShareTag> tagList; // 标签列表
	public String getShareId() {
		return shareId;
	}
	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
	public String getSharePeopleId() {
		return sharePeopleId;
	}
	public void setSharePeopleId(String sharePeopleId) {
		this.sharePeopleId = sharePeopleId;
	}
	public String getSharePeopleAccount() {
		return sharePeopleAccount;
	}
	public void setSharePeopleAccount(String sharePeopleAccount) {
		this.sharePeopleAccount = sharePeopleAccount;
	}
	public String getShareTime() {
		return shareTime;
	}
	public void setShareTime(String shareTime) {
		this.shareTime = shareTime;
	}
	public String getShareText() {
		return shareText;
	}
	/**
	 * Recomputed from shareText by ExpressionUtil on each call; the result is not stored in this
	 * object.
	 */
	public SpannableString getFormatShareText() {
		return ExpressionUtil.getExpressionString(shareText);
	}
	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
	public String getShareAdio() {
		return shareAdio;
	}
	public void setShareAdio(String shareAdio) {
		this.shareAdio = shareAdio;
	}
	public String getSharePeopleName() {
		return sharePeopleName;
	}
	public void setSharePeopleName(String sharePeopleName) {
		this.sharePeopleName = sharePeopleName;
	}
	public String getSharePeoplePicUrl() {
		return sharePeoplePicUrl;
	}
	public void setSharePeoplePicUrl(String sharePeoplePicUrl) {
		this.sharePeoplePicUrl = sharePeoplePicUrl;
	}
	public String getShareType() {
		return shareType;
	}
	public void setShareType(String shareType) {
		this.shareType = shareType;
	}
	public String getAudio_time() {
		return audio_time;
	}
	public void setAudio_time(String audio_time) {
		this.audio_time = audio_time;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	/**
	 * Counts such as praiseNum and reviewNum are stored and returned as text exactly as set; no
	 * parsing happens here.
	 */
	public String getPraiseNum() {
		return praiseNum;
	}
	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}
	public String getReviewNum() {
		return reviewNum;
	}
	public void setReviewNum(String reviewNum) {
		this.reviewNum = reviewNum;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public String getHasPraise() {
		return hasPraise;
	}
	public void setHasPraise(String hasPraise) {
		this.hasPraise = hasPraise;
	}
	public String getHasAttent() {
		return hasAttent;
	}
	public void setHasAttent(String hasAttent) {
		this.hasAttent = hasAttent;
	}
	public String getIsCommonAttent() {
		return isCommonAttent;
	}
	public void setIsCommonAttent(String isCommonAttent) {
		this.isCommonAttent = isCommonAttent;
	}
	public List<ShareTag> getTagList() {
		return tagList;
	}
	public void setTagList(List<ShareTag> tagList) {
		this.tagList = tagList;
	}
	/**
	 * Only the exact string "1" counts as rewarded. hasReward has no default, and a null value
	 * counts as not rewarded.
	 */
	public boolean isRewarded() {
		return "1".equals(hasReward);
	}
	/**
	 * hasReward has no getter; it is read back only as the boolean from isRewarded.
	 */
	public void setHasReward(String hasReward) {
		this.hasReward = hasReward;
	}
	/**
	 * rewardNum has no setter; within this class it changes only through addRewardNum.
	 */
	public String getRewardNum() {
		return rewardNum;
	}
	/**
	 * Parses the current count, adds inc and stores the sum back as a String: "5" with inc 1
	 * becomes "6", and a null or empty count is taken as 0, so inc 1 gives "1". A negative inc
	 * lowers the count. Text that is not a plain int makes Integer.parseInt throw
	 * NumberFormatException and leaves rewardNum unchanged; a sum past Integer.MAX_VALUE wraps to
	 * a negative number.
	 */
	public void addRewardNum(int inc) {
		int num = TextUtils.isEmpty(rewardNum) ? 0 : Integer.parseInt(rewardNum);
		rewardNum = String.valueOf(num + inc);
	}
	
	
	
	
}
