/*
 * One entry of a currency history: id, type, value and creation time, each a String with a plain
 * getter and setter and no checks.
 */
package com.dallara.entity;

public class MoneyDetail {
	private String currencyDetailId;

	private String currencyDetailType;

	/**
	 * The amount is text; the class never converts it, so parse it before doing sums or
	 * comparisons.
	 */
	private String currencyValue;

	/**
	 * Stored as given; no date format is applied.
	 */
	private String createTime;

	public String getCurrencyDetailId() {
		return currencyDetailId;
	}

	public void setCurrencyDetailId(String currencyDetailId) {
		this.currencyDetailId = currencyDetailId;
	}

	public String getCurrencyDetailType() {
		return currencyDetailType;
	}

	public void setCurrencyDetailType(String currencyDetailType) {
		this.currencyDetailType = currencyDetailType;
	}

	public String getCurrencyValue() {
		return currencyValue;
	}

	public void setCurrencyValue(String currencyValue) {
		this.currencyValue = currencyValue;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
