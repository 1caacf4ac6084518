/*
 * One item that can be bought with tea coins, with its cost, stock counts, sale window and
 * per-person limit. It is Serializable so it can be written whole through Java serialization.
 */
package com.dallara.entity;

import java.io.Serializable;

/**
 * 茶币兑换的商品
 */
public class ExchangeItem implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable after fields change, as long as the changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String imgUrl;
	private String note;
	/**
	 * Price, score and counts are strings; parse them before comparing or doing arithmetic.
	 */
	private String price;
	private String score; // 兑换所需茶币
	private String enabledTimeFrom; // yyyy-MM-dd HH:mm:ss
	private String enabledTimeTo; // yyyy-MM-dd HH:mm:ss
	private String exchangedCount;
	private String remainCount;
	private String url;
	private int status; // 1:上架
	private int limitInEnabled; // 每人限兑数量

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getNote() {
		return note;
	}

	public String getPrice() {
		return price;
	}

	public String getScore() {
		return score;
	}

	public String getEnabledTimeFrom() {
		return enabledTimeFrom;
	}

	public String getEnabledTimeTo() {
		return enabledTimeTo;
	}

	public String getExchangedCount() {
		return exchangedCount;
	}

	public String getRemainCount() {
		return remainCount;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	public int getLimitInEnabled() {
		return limitInEnabled;
	}
}
