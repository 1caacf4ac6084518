/*
 * Holds a product's detail data (share texts, image URLs, price, name, description, remarks and
 * ids) and passes it between Android components as a Parcelable. The class has no setters, so in
 * the shown code its fields are set only by the Parcel constructor. Other classes read values
 * through the getters. GoodsForOrder, for example, builds an order line from the image URLs, name,
 * description, price, shop id, sku id and bigSpec. writeToParcel and the Parcel constructor must
 * list fields in the same order and types, because a Parcel is read back purely by position.
 */
package com.dallara.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Description:   commodity detail info
 */
public class GoodsDetail implements Parcelable{
    /**
     * Share fields, ids, the flags below and the fields GoodsForOrder copies are the only fields
     * that cross a Parcel.
     */
    private String shareTitle;          //share title
    private String shareDes;
    private String shareIconUrl;
    private String shareUrl;

    /**
     * Kept as one string. GoodsForOrder copies it whole, and its getGoodsImgUrlOne takes the part
     * before the first comma.
     */
    private String goodsImgUrls;         //pic url
    /**
     * Price is kept as text. GoodsForOrder parses it with Double.parseDouble, so "12.50" becomes
     * 12.5, while null or non-numeric text makes that constructor throw.
     */
    private String goodsPrice;
    private String goodsName;
    private String goodsDes;
    private String goodsDynamicProperties;  //dynamic properties
    private List<RemarkInfo> remarkList;
    private String goodRemark;
    private String serviceId;
    private String hasCoupon;
    private String shopId;
    private String skuid;
    private String goodsId;
    /**
     * The only int field, so it is written with writeInt and read with readInt, unlike the string
     * fields around it.
     */
    private int bigSpec;
    private String isUp;
    private String saleOut;
    private String goodsSpec;


    public String getGoodsImgUrls() {
        return goodsImgUrls;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDes() {
        return goodsDes;
    }

    public String getGoodsDynamicProperties() {
        return goodsDynamicProperties;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getHasCoupon() {
        return hasCoupon;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDes() {
        return shareDes;
    }

    public String getShareIconUrl() {
        return shareIconUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getGoodRemark() {
        return goodRemark;
    }

    public List<RemarkInfo> getRemarkList() {
        return remarkList;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getShopId() {
        return shopId;
    }

    public String getSkuid() {
        return skuid;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public int getBigSpec() {
        return bigSpec;
    }

    public String getIsUp() {
        return isUp;
    }

    public String getSaleOut() {
        return saleOut;
    }

    public String getGoodsSpec() {
        return goodsSpec;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only sixteen fields are written. Dynamic properties, remarks, goodRemark and hasCoupon come
     * back null after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format. The constructor below reads the same sequence, so
        // adding, removing or reordering a write without the matching read shifts every later
        // field.
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareDes);
        dest.writeString(this.shareIconUrl);
        dest.writeString(this.shareUrl);
        dest.writeString(this.serviceId);
        dest.writeString(this.shopId);
        dest.writeString(this.skuid);
        dest.writeString(this.goodsId);
        dest.writeInt(this.bigSpec);
        dest.writeString(this.isUp);
        dest.writeString(this.saleOut);
        dest.writeString(this.goodsSpec);
        dest.writeString(this.goodsImgUrls);
        dest.writeString(this.goodsPrice);
        dest.writeString(this.goodsName);
        dest.writeString(this.goodsDes);
    }

    public GoodsDetail() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Fields that were not written
     * keep their Java defaults, which is null for remarkList and the other omitted strings.
     */
    protected GoodsDetail(Parcel in) {
        this.shareTitle = in.readString();
        this.shareDes = in.readString();
        this.shareIconUrl = in.readString();
        this.shareUrl = in.readString();
        this.serviceId = in.readString();
        this.shopId = in.readString();
        this.skuid = in.readString();
        this.goodsId = in.readString();
        this.bigSpec = in.readInt();
        this.isUp = in.readString();
        this.saleOut = in.readString();
        this.goodsSpec = in.readString();
        this.goodsImgUrls = in.readString();
        this.goodsPrice = in.readString();
        this.goodsName = in.readString();
        this.goodsDes = in.readString();
    }

    /**
     * Required static field that the Android Parcelable machinery uses to rebuild single instances
     * and arrays.
     */
    public static final Creator<GoodsDetail> CREATOR = new Creator<GoodsDetail>() {
        @Override
        public GoodsDetail createFromParcel(Parcel source) {
            return new GoodsDetail(source);
        }

        @Override
        public GoodsDetail[] newArray(int size) {
            return new GoodsDetail[size];
        }
    };
}
