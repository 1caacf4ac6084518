/*
 * Describes one goods line of an order: ids, name, description, unit price, quantity, shop and sku
 * ids, image URLs, buyer message and pack data. An instance is built either from a cart entry
 * (CartGoods) or from a product detail plus a chosen count (GoodsDetail). It is Parcelable so it
 * can be passed between Android components. Only buyCount, shopLast and leaveMsg have setters.
 * writeToParcel and the Parcel constructor share one field order and encode shopLast inverted:
 * true is written as byte 0, and byte 0 is read back as true.
 */
package com.dallara.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Description:   order’s goods need info
 */
public class GoodsForOrder implements Parcelable {
    private String goodsId;
    /**
     * Defaults to "" so a line built outside the cart constructor has an empty, non-null cart id.
     * The Parcel constructor replaces it with whatever string was written, which may be null.
     */
    private String cartId = "";
    private String goodsName;
    private String goodsDes;
    private double price;
    private int buyCount;
    private String shopId;
    private String skuId;
    private String skuDes;
    private String goodsImgUrl;

    private String leaveMsg = "";
    /**
     * Stays false unless setShopLast is called, since neither data constructor sets it.
     */
    private boolean shopLast = false;
    private int isDiy;
    private String packId;
    private String packName;
    private String packPrice;
    private String packCapacity;
    private int bigSpec;

    protected GoodsForOrder(Parcel in) {
        goodsId = in.readString();
        cartId = in.readString();
        goodsName = in.readString();
        goodsDes = in.readString();
        price = in.readDouble();
        buyCount = in.readInt();
        shopId = in.readString();
        skuId = in.readString();
        skuDes = in.readString();
        goodsImgUrl = in.readString();
        leaveMsg = in.readString();
        // Byte 0 means true here, matching writeToParcel, which writes 0 for true. Changing only
        // one side would flip the flag on every round trip.
        shopLast = in.readByte() == 0;
        isDiy = in.readInt();
        packId = in.readString();
        packName = in.readString();
        packPrice = in.readString();
        packCapacity = in.readString();
        bigSpec = in.readInt();
    }

    public GoodsForOrder(CartGoods cartGoods) {
        cartId = cartGoods.getCartId();
        goodsId = cartGoods.getGoodsID();
        goodsImgUrl = cartGoods.getGoodsImgUrl();
        goodsName = cartGoods.getGoodsName();
        goodsDes = cartGoods.getGoodsDes();
        price = cartGoods.getGoodsPrice();
        buyCount = cartGoods.getBuyCount();
        shopId = cartGoods.getShopId();
        skuId = cartGoods.getSkuid();
        // A cart entry supplies no sku description, so it starts empty.
        skuDes = "";
        isDiy = cartGoods.getIsDiy();
        packId = cartGoods.getPackId();
        packName = cartGoods.getPackName();
        packPrice = cartGoods.getPackPrice();
        packCapacity = cartGoods.getPackCapacity();
        bigSpec = cartGoods.getBigSpec();
    }

    /**
     * goodsId comes from the argument, not from goodsDetail. cartId and all pack fields are set to
     * "" because a line built from a detail page has no cart entry or pack.
     */
    public GoodsForOrder(String goodsId, int count, int isDiy,GoodsDetail goodsDetail) {
        this.goodsId = goodsId;
        this.buyCount = count;
        this.isDiy = isDiy;

        cartId = "";
        goodsImgUrl = goodsDetail.getGoodsImgUrls();
        goodsName = goodsDetail.getGoodsName();
        goodsDes = goodsDetail.getGoodsDes();
        // Double.parseDouble turns "12.50" into 12.5. A null price throws NullPointerException and
        // non-numeric text throws NumberFormatException, so the detail must carry a numeric price.
        price =Double.parseDouble(goodsDetail.getGoodsPrice());
        shopId = goodsDetail.getShopId();
        skuId = goodsDetail.getSkuid();
        skuDes = "";

        cartId = "";
        packId ="";
        packName ="";
        packPrice = "";
        packCapacity ="";
        bigSpec = goodsDetail.getBigSpec();
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDes() {
        return goodsDes;
    }

    public double getPrice() {
        return price;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public String getShopId() {
        return shopId;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuDes() {
        return skuDes;
    }

    public String getGoodsImgUrl() {
        return goodsImgUrl;
    }

    public String getGoodsImgUrlOne() {
        // Image URLs are comma-separated: "a.jpg,b.jpg" yields "a.jpg", a single URL yields
        // itself, and null or "" yields "".
        return TextUtils.isEmpty(goodsImgUrl)?"":goodsImgUrl.split(",")[0];
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public String getCartId() {
        return cartId;
    }

    public String getLeaveMsg() {
        return leaveMsg;
    }

    public boolean isShopLast() {
        return shopLast;
    }

    public void setShopLast(boolean shopLast) {
        this.shopLast = shopLast;
    }

    public void setLeaveMsg(String leaveMsg) {
        this.leaveMsg = leaveMsg;
    }

    public int getIsDiy() {
        return isDiy;
    }

    public String getPackId() {
        return packId;
    }

    public String getPackName() {
        return packName;
    }

    public String getPackPrice() {
        return packPrice;
    }

    public String getPackCapacity() {
        return packCapacity;
    }

    public int getBigSpec() {
        return bigSpec;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goodsId);
        dest.writeString(cartId);
        dest.writeString(goodsName);
        dest.writeString(goodsDes);
        dest.writeDouble(price);
        dest.writeInt(buyCount);
        dest.writeString(shopId);
        dest.writeString(skuId);
        dest.writeString(skuDes);
        dest.writeString(goodsImgUrl);
        dest.writeString(leaveMsg);
        // Writes 0 for true and 1 for false; the Parcel constructor decodes with the same
        // convention.
        dest.writeByte((byte) (isShopLast() ? 0 : 1));
        dest.writeInt(isDiy);
        dest.writeString(packId);
        dest.writeString(packName);
        dest.writeString(packPrice);
        dest.writeString(packCapacity);
        dest.writeInt(bigSpec);
    }

    public static final Creator<GoodsForOrder> CREATOR = new Creator<GoodsForOrder>() {
        @Override
        public GoodsForOrder createFromParcel(Parcel source) {
            return new GoodsForOrder(source);
        }

        @Override
        public GoodsForOrder[] newArray(int size) {
            return new GoodsForOrder[size];
        }
    };
}
