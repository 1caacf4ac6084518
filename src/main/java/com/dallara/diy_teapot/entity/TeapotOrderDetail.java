/*
 * Holds one order's details as strings: status and codes, delivery and contact fields, amounts,
 * timestamps, buyer and goods info, the customisation list and engraving text. Every field is
 * read-only except a payment countdown. The countdown is parsed from remainPayTime on the first
 * getLeftTime call and then lowered by one on each setTimeDown call.
 */
package com.dallara.diy_teapot.entity;

import android.text.TextUtils;

import java.util.List;

public class TeapotOrderDetail {
    private String orderStatus;
    private String orderId;
    private String orderCode;
    private String expressNo;
    private String receiveName;
    private String receivePhone;
    private String receiveAddress;

    private String goodsPrice;//--要支付的
    private String buyCount;
    private String coinUsePrice;
    private String payCash;//--实际付款
    private String buyerMessage;
    private String orderCreateTime;
    private String payTime;
    private String sendTime;
    private String recvTime;
    private String contactName;
    private String contactPhoneNum;

    private String problem;
    private String feedback;

    private String goodsId;
    private String buyerName;
    private String buyerHeadUrl;
    private String goodsImgUrl;
    private String goodsName;
    private String diyProperties;
    private String extraPrice;
    private String goodsState;
    /**
     * The Material options chosen for this order's goods.
     */
    private List<Material> customList;
    private String remainPayTime;
    private String expressCompany;
    private String engraveMessage;//自定义刻字内容

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getBuyCount() {
        return buyCount;
    }

    public String getCoinUsePrice() {
        return coinUsePrice;
    }

    public String getPayCash() {
        return payCash;
    }

    public String getBuyerMessage() {
        return buyerMessage;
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

    public String getContactName() {
        return contactName;
    }

    public String getContactPhoneNum() {
        return contactPhoneNum;
    }

    public String getProblem() {
        return problem;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public String getBuyerHeadUrl() {
        return buyerHeadUrl;
    }

    public String getGoodsImgUrl() {
        return goodsImgUrl;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getDiyProperties() {
        return diyProperties;
    }

    public String getExtraPrice() {
        return extraPrice;
    }

    public String getGoodsState() {
        return goodsState;
    }

    public List<Material> getCustomList() {
        return customList;
    }

    public String getRemainPayTime() {
        return remainPayTime;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public String getEngraveMessage() {
        return engraveMessage;
    }

    /**
     * Cached countdown, where -1 means it has not been parsed yet. leftTimeRead makes sure the
     * parse runs at most once, so values that later drop below -1 are not replaced by a fresh
     * parse.
     */
    private int leftTime = -1;
    private boolean leftTimeRead;

    /**
     * On the first call, a null or empty remainPayTime gives 0, and other text is parsed as an
     * int, so non-numeric text throws. For example "90" returns 90, and after two setTimeDown
     * calls it returns 88. Any setTimeDown made before this first call is lost, because the parse
     * overwrites it.
     */
    public int getLeftTime() {
        if (!leftTimeRead && leftTime <=-1) {
            leftTimeRead = true;
            if (TextUtils.isEmpty(remainPayTime)) {
                leftTime=0;
            } else {
                leftTime = Integer.parseInt(remainPayTime);
            }
        }
        return leftTime;
    }

    /**
     * Has no lower bound, so calls made after zero give negative values.
     */
    public void setTimeDown() {
        leftTime--;
    }
}
