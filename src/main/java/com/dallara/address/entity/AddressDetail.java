/*
 * Holds one delivery address, mapped from JSON by field name, and passes it between screens as a
 * Parcelable. The display methods join the region names and the street line into one string, and
 * treat any missing part as empty text. Writing to and reading from a Parcel use one fixed field
 * order, so a new field must be added at the same place in both.
 */
package com.dallara.address.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收件地址，Gson的字段名即接口的JSON字段
 */
public class AddressDetail implements Parcelable {

	private String id;
	private String phoneNum; // 用户手机号
	private String recvPersonName;
	private String recvPhoneNum;
	private String province;
	private String provinceCode;
	private String city;
	private String cityCode;
	private String district;
	private String districtCode;
	private String detailAddress; // 详细地址（不含省市区）

	public AddressDetail() {
	}

	/**
	 * Reads the eleven strings in exactly the order writeToParcel writes them. Any mismatch would
	 * shift every later value into the wrong field.
	 */
	private AddressDetail(Parcel in) {
		id = in.readString();
		phoneNum = in.readString();
		recvPersonName = in.readString();
		recvPhoneNum = in.readString();
		province = in.readString();
		provinceCode = in.readString();
		city = in.readString();
		cityCode = in.readString();
		district = in.readString();
		districtCode = in.readString();
		detailAddress = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getRecvPersonName() {
		return recvPersonName;
	}

	public void setRecvPersonName(String recvPersonName) {
		this.recvPersonName = recvPersonName;
	}

	public String getRecvPhoneNum() {
		return recvPhoneNum;
	}

	public void setRecvPhoneNum(String recvPhoneNum) {
		this.recvPhoneNum = recvPhoneNum;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	/** 省市区 */
	public String getAddressPre() {
		// Missing parts add nothing: with province "A", city null and district "C" the result is
		// "AC", never "AnullC".
		return text(province) + text(city) + text(district);
	}

	/** 完整的收件地址 */
	public String getRecvAddress() {
		// The street line is appended with no separator, so the whole address reads as one run of
		// text.
		return getAddressPre() + text(detailAddress);
	}

	/**
	 * Turns null into "" so that string concatenation does not print the word null.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(phoneNum);
		dest.writeString(recvPersonName);
		dest.writeString(recvPhoneNum);
		dest.writeString(province);
		dest.writeString(provinceCode);
		dest.writeString(city);
		dest.writeString(cityCode);
		dest.writeString(district);
		dest.writeString(districtCode);
		dest.writeString(detailAddress);
	}

	/**
	 * The platform uses this to rebuild instances and arrays from a Parcel. It must stay public
	 * static and keep the name CREATOR.
	 */
	public static final Parcelable.Creator<AddressDetail> CREATOR = new Parcelable.Creator<AddressDetail>() {
		@Override
		public AddressDetail createFromParcel(Parcel source) {
			return new AddressDetail(source);
		}

		@Override
		public AddressDetail[] newArray(int size) {
			return new AddressDetail[size];
		}
	};
}
