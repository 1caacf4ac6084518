/*
 * Groups cart goods under one shop and works out shop-level states from the items.
 */
package com.dallara.entity;

import java.util.List;

/**
 * function:购物车商铺维度
 */
public class CartShop implements  CartInfo{

    private String shopId;
    private String shopName;
    private String shopLogoUrl;
    private int hasCoupon;//0不可用
    private List<CartGoods> goodsList;

    public String getShopLogoUrl() {
        return shopLogoUrl;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopId() {
        return shopId;
    }

    public int getHasCoupon() {
        return hasCoupon;
    }

    public List<CartGoods> getGoodsList() {
        return goodsList;
    }

    /**
     * True only when every item is invalid. An empty list also gives true, and goodsList must be
     * non-null.
     */
    public boolean isInvalid(){
        for (CartGoods item:goodsList) {
            if (!item.isInvalid()) return false;
        }
        return true;
    }

    /**
     * Invalid items are skipped. Example: a valid unchecked item gives false. An empty or
     * all-invalid list gives true.
     */
    public boolean isCheck(){
        for (CartGoods item:goodsList) {
            if (!item.isInvalid()&&!item.isCheck()) return false;
        }
        return true;
    }

    /**
     * Sets the flag on every item, including invalid ones.
     */
    public void setCheck(boolean isCheck) {
        for (CartGoods item:goodsList) {
            item.setCheck(isCheck);
        }
    }
    @Override
    public String toString() {
        return shopId;
    }
}
