/*
 * Holds one goods entry for lists (ids, unit, name, description, image URLs, sales count, original
 * and current price) and formats the prices and sales count for display. The class exposes getters
 * only.
 */
package com.dallara.entity;

import android.text.TextUtils;

import java.util.Locale;

public class GoodsInfo{
    private String goodsId;
    private String sortId;
    private String unit;
    private String goodsImgUrl;
    private String goodsName;
    private String goodsDes;
    private String saleCount;
    private double orginPrice;
    private double goodsPrice;
    private int isDiy;
    private int bigSpec;

    public String getGoodsID() {
        return goodsId;
    }

    public String getSortId() {
        return sortId;
    }

    public String getGoodsImgUrl() {
        return goodsImgUrl;
    }

    /**
     * Returns the first comma-separated image URL, or "" when none is set.
     */
    public String getGoodsImgUrlOne() {
        return TextUtils.isEmpty(goodsImgUrl)?"":goodsImgUrl.split(",")[0];
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDes() {
        return goodsDes;
    }

    /**
     * Uses the device locale, so 12.5 becomes "12.50", or "12,50" where the locale uses a decimal
     * comma.
     */
    public String getGoodsPriceFormat() {
        return String.format(Locale.getDefault(), "%.2f", goodsPrice);
    }

    public String getSaleCount() {
        // A null or empty count is shown as "0"; any other text is returned as it is.
        return TextUtils.isEmpty(saleCount)?"0":""+saleCount;
    }

    public double getOrginPrice() {
        return orginPrice;
    }

    public String getOrginPriceFormat() {
        return String.format(Locale.getDefault(), "%.2f", orginPrice);
    }

    public double getGoodsPrice(){
        return goodsPrice;
    }

    public int getIsDiy() {
        return isDiy;
    }

    public String getUnit() {
        return unit;
    }

    public int getBigSpec() {
        return bigSpec;
    }
}
