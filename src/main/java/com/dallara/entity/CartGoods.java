/*
 * Holds one cart line item and its flags for the cart screen. Raw server fields are turned into
 * checks: invalid means the text is present, isDiy means the value equals 1, and the image list
 * gives its first entry. The check state is the only field besides the count that can change, and
 * CartShop reads and sets it in bulk.
 */
package com.dallara.entity;

import android.text.TextUtils;

/**
 * 购物车商品
 */

public class CartGoods implements CartInfo {

    private String cartId;//购物车id
    private String goodsId;
    private String goodsImgUrl;
    private String goodsName;
    private String goodsDes;
    private double goodsPrice;
    private int buyCount;//购买数量
    private String diyProperties;
    /**
     * The selection flag in the UI, starting unselected. It is changed by setCheck here and by
     * CartShop.setCheck.
     */
    private boolean isCheck = false;
    private String invalid;//为空有效，非空显示文字
    private String skuid;//skuID
    private String shopId;//商户id
    private String typeId;//产品类型 1-茶叶，4-茶具，10-活动
    private String packCapacity;//包装容量
    private String packPrice;//不同包装容量的价格
    private int isDiy;//1定制，非1常规
    private String packName;//包装类型，字符串，不要用icon
    private String packId;//包装类型id
    private int bigSpec;//是否大规格

    public String getCartId() {
        return cartId;
    }

    public String getValidDes() {
        return invalid;
    }

    public String getGoodsID() {
        return goodsId;
    }

    public String getGoodsImgUrl() {
        return goodsImgUrl;
    }

    /**
     * Takes the first entry of a comma-separated image list. For example "a.jpg,b.jpg" gives
     * "a.jpg", and null or "" gives "".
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

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public String getDiyProperties() {
        return diyProperties;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * An item is invalid whenever the invalid text is non-empty. Null or "" counts as valid.
     */
    public boolean isInvalid() {
        return !TextUtils.isEmpty(invalid);
    }

    public String getSkuid() {
        return skuid;
    }

    public String getShopId() {
        return shopId;
    }

    public String getTypeId() {
        return typeId;
    }

    /**
     * Only the value 1 counts as custom. 0, 2 or any other value gives false.
     */
    public boolean isDiy() {
        return isDiy==1;
    }

    public String getPackCapacity() {
        return packCapacity;
    }

    public String getPackPrice() {
        return packPrice;
    }

    /**
     * Returns the goods id, so logs or string joins of cart items show ids.
     */
    @Override
    public String toString() {
        return goodsId;
    }

    public String getPackName() {
        return packName;
    }

    public String getPackId() {
        return packId;
    }

    public int getBigSpec() {
        return bigSpec;
    }

    public int getIsDiy() {
        return isDiy;
    }
}
