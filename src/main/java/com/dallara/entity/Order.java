/*
 * Order list item: codes, an int status, a pay countdown, shop details, payment, express data,
 * goods and a bigSpec value. After the object is filled, only remainPayTime and bigSpec change
 * here, through leftTimeDown and setBigSpec.
 */
package com.dallara.entity;

import java.util.List;

public class Order {
    private String sortId;
    private String wholeCode;
    private String orderCode;
    private int orderStatus;
    /**
     * Countdown value that leftTimeDown lowers by one per call; the tick length is up to the
     * caller.
     */
    private int remainPayTime;
    private String shopId;
    private String shopName;
    private String shopHeadUrl;
    private String shopServerNumber;
    private String payCash;
    private String expressCompany;
    private String expressNo;
    
    private String bigSpec;
   
    /**
     * Returned as-is, not copied, and it may be null.
     */
    private List<OrderGoods> goodsList;

	public String getShopServerNumber() {
		return shopServerNumber;
	}

	public int getOrderStatus() {
        return orderStatus;
    }

    public int getRemainPayTime() {
        return remainPayTime;
    }

    public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getShopHeadUrl() {
		return shopHeadUrl;
	}

    public List<OrderGoods> getGoodsList() {
        return goodsList;
    }

    public String getPayCash() {
        return payCash;
    }

    /**
     * Returns wholeCode, not orderCode, so getOrderId and getOrderCode give different fields.
     */
    public String getOrderId() {
		return wholeCode;
	}

	public String getOrderCode() {
		return orderCode;
	}

	/**
	 * No lower bound: starting at 2, three calls give 1, 0 and then -1, so callers that display it
	 * must handle values below zero.
	 */
	public void leftTimeDown() {
        remainPayTime--;
    }
	

	public String getExpressCompany() {
		return expressCompany;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public String getSortId() {
		return sortId;
	}

	public String getBigSpec() {
		return bigSpec;
	}
	public void setBigSpec(String bigSpec) {
		this.bigSpec = bigSpec;
	}
	
}
