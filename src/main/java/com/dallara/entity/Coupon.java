/*
 * Describes a shop coupon with its validity window, threshold and discount amounts, claim state
 * and UI selection. It can be passed between components as a Parcelable. It also formats amounts,
 * warns when the end date is near, and gives a comparator that groups coupons by shop and orders
 * each group by threshold.
 */
package com.dallara.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * function:优惠券
 */
public class Coupon implements Parcelable {
    private String couponId;
    private String shopId;//商户id
    private String shopName;//商户名;分组key
    private String couponStartTime;
    private String couponEndTime;
    /**
     * Both amounts are whole yuan held as int. The Format getters show them with two decimals.
     */
    private int couponRequireCash;//金额满多少可用
    private int couponUsableCash;//可以抵扣的金额 元
    /**
     * sortId is not part of the parcel, so a copy rebuilt from a Parcel has it null.
     */
    private String sortId;//排序id，系统每次都更新
    /**
     * Any value above 0 means the coupon has been claimed.
     */
    private int alreadyGot;//是否已领取,大于0为已领取
    private double shortCash;//1低于优惠券，0或-1不低于
    private boolean check;//是否选中

    public Coupon() {
    }
    public String getCouponId() {
        return couponId;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }


    public String getCouponStartTime() {
        return couponStartTime;
    }

    public String getCouponEndTime() {
        return couponEndTime;
    }

    public int getCouponRequireCash() {
        return couponRequireCash;
    }

    public int getCouponUsableCash() {
        return couponUsableCash;
    }

    public int getAlreadyGot() {
        return alreadyGot;
    }

    public void setAlreadyGot(int alreadyGot) {
        this.alreadyGot = alreadyGot;
    }

    public String getSortId() {
        return sortId;
    }
    public String getCouponRequireCashFormat() {
        // Example: 100 gives "100.00". The decimal mark follows the default locale.
        return String.format(Locale.getDefault(),"%.2f",(double) couponRequireCash);
    }

    public String getCouponUsableCashFormat() {
        return String.format(Locale.getDefault(),"%.2f",(double) couponUsableCash);
    }

    public boolean isCheck() {
        return check;
    }

    public double getShortCash() {
        return shortCash;
    }

    public void setShortCash(double shortCash) {
        this.shortCash = shortCash;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Parses couponEndTime as "yyyy-MM-dd HH:mm:ss" and returns true when it is at most 3 days
     * ahead, which is 259,200,000 ms. An end time already past also gives true. An unparseable
     * string is logged and gives false.
     */
    public boolean showDeprecatedWarn(){
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date=format.parse(couponEndTime);
            long time=date.getTime();
            long now=new Date().getTime();
            if (time-now<=1000*60*60*24*3)return true;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor must read in exactly the
     * same order. Adding a field means changing both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.couponId);
        dest.writeString(this.shopId);
        dest.writeString(this.shopName);
        dest.writeString(this.couponStartTime);
        dest.writeString(this.couponEndTime);
        dest.writeInt(this.couponRequireCash);
        dest.writeInt(this.couponUsableCash);
        dest.writeInt(this.alreadyGot);
        dest.writeByte(this.check ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.shortCash);
    }

    protected Coupon(Parcel in) {
        this.couponId = in.readString();
        this.shopId = in.readString();
        this.shopName = in.readString();
        this.couponStartTime = in.readString();
        this.couponEndTime = in.readString();
        this.couponRequireCash = in.readInt();
        this.couponUsableCash = in.readInt();
        this.alreadyGot = in.readInt();
        // A byte of 1 written for true is read back as true. Any non-zero byte also counts as
        // true.
        this.check = in.readByte() != 0;
        this.shortCash = in.readDouble();
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    /**
     * Coupons from the same shop sort by ascending threshold. An empty shopId sorts before any
     * other. Different non-empty ids sort lexically. Example: ids "" and "s1" put "" first. Two
     * "s1" coupons at 50 and 100 come out 50, 100.
     */
    public static Comparator<Coupon> getComparator() {
        return new Comparator<Coupon>() {
            @Override
            public int compare(Coupon lhs, Coupon rhs) {
                String shop1=lhs.getShopId(),shop2=rhs.getShopId();
                if (shop1.equals(shop2)){
                    return lhs.getCouponRequireCash()-rhs.getCouponRequireCash();
                }else  if (shop1.isEmpty())return -1;
                else if (shop2.isEmpty())return 1;
                return shop1.compareTo(shop2);
            }
        };
    }
}
