/*
 * Mutable holder for a member's profile: ids, names, contact, status, city, photo, score, sex,
 * birthday, plate and several has/isFriend markers. Every value is kept as a String, including the
 * score, the birthday and the markers. Callers must compare or parse the text themselves, because
 * the class does no conversion or checking.
 */
package com.dallara.entity;

public class MemberInfo {

	/**
	 * Each field has a getter and a setter, and nothing else in the class reads or changes them.
	 */
	private String memberId;
	private String nickName;
	private String memberAccount;
	private String commonMobile;
	private String memberStatus;
	private String cityId;
	/**
	 * Stored as a plain string; the class does not load, check or format it.
	 */
	private String memberPhotoString;
	/**
	 * Kept as text, not a number; nothing here checks that it is numeric, so parse it before
	 * arithmetic.
	 */
	private String memberScore;
	private String memberSex;
	/**
	 * Also text; no date format is enforced or parsed.
	 */
	private String memberBirthday;
	private String carPlate;
	/**
	 * These markers and isFriend are strings with no defined values in this class, so their
	 * meaning depends on whoever fills them.
	 */
	private String hasVillage;
	private String hasCity;
	private String hasMerch;
	private String hasGrower;
	private String isFriend;
	private String hasProduct;

	/**
	 * Each setter stores the value as given, null included, with no copying or validation.
	 */
	public String getHasProduct() {
		return hasProduct;
	}

	public void setHasProduct(String hasProduct) {
		this.hasProduct = hasProduct;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public String getCommonMobile() {
		return commonMobile;
	}

	public void setCommonMobile(String commonMobile) {
		this.commonMobile = commonMobile;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberAccount() {
		return memberAccount;
	}

	public void setMemberAccount(String memberAccount) {
		this.memberAccount = memberAccount;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getMemberPhotoString() {
		return memberPhotoString;
	}

	public void setMemberPhotoString(String memberPhotoString) {
		this.memberPhotoString = memberPhotoString;
	}

	public String getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}

	public String getMemberScore() {
		return memberScore;
	}

	public void setMemberScore(String memberScore) {
		this.memberScore = memberScore;
	}

	public String getMemberSex() {
		return memberSex;
	}

	public void setMemberSex(String memberSex) {
		this.memberSex = memberSex;
	}

	public String getMemberBirthday() {
		return memberBirthday;
	}

	public void setMemberBirthday(String memberBirthday) {
		this.memberBirthday = memberBirthday;
	}

	public String getCarPlate() {
		return carPlate;
	}

	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
	}

	public String getHasGrower() {
		return hasGrower;
	}

	public void setHasGrower(String hasGrower) {
		this.hasGrower = hasGrower;
	}

	public String getHasMerch() {
		return hasMerch;
	}

	public void setHasMerch(String hasMerch) {
		this.hasMerch = hasMerch;
	}

	public String getHasCity() {
		return hasCity;
	}

	public void setHasCity(String hasCity) {
		this.hasCity = hasCity;
	}

	public String getHasVillage() {
		return hasVillage;
	}

	public void setHasVillage(String hasVillage) {
		this.hasVillage = hasVillage;
	}
}
