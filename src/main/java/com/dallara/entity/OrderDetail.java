/*
 * Full detail of one order: status, pay countdown, receiver, shop, buyer message, payment, express
 * data, four stage timestamps and the goods list. It is read-only; nothing in the class changes
 * any field.
 */
package com.dallara.entity;

import java.util.List;

public class OrderDetail {
    private String orderCode;
    /**
     * A String here, while Order keeps its status as an int, so compare it as text.
     */
    private String orderStatus;
    /**
     * No method here counts it down, unlike Order.leftTimeDown.
     */
    private int remainPayTime;
    private String receiverName;
    private String receiverPhone;
    private String receiverAddress;
    private String shopId;
    private String shopName;
    private String shopHeadUrl;
    private String shopServerNumber;
    private String buyerMessage;
    private String payCash;
    private String expressCompany;
    private String expressNo;

    /**
     * Stage timestamps as unparsed strings; a stage that hasn't happened has whatever value was
     * filled in, possibly null.
     */
    private String orderCreateTime;
    private String payTime;
    private String sendTime;
    private String recvTime;

    /**
     * Returned directly without copying, and it may be null.
     */
    private List<OrderGoods> goodsList;

    public String getBuyerMessage() {
		return buyerMessage;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getOrderStatus() {
        return orderStatus;
    }

    public int getRemainPayTime() {
        return remainPayTime;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public String getReceiverAddress() {
        return receiverAddress;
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

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getRecvTime() {
        return recvTime;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public String getExpressNo() {
        return expressNo;
    }

	public String getShopServerNumber() {
		return shopServerNumber;
	}
}
