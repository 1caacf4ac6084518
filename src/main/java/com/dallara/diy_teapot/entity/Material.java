/*
 * One choice for a custom teapot, read from JSON and passed between screens as a Parcelable. The
 * price and lead-time values come with the data. The checked flag is local UI state that the
 * screen flips and the option list adapter reads. The Parcel carries the checked flag too, so a
 * selection survives being passed to another screen.
 */
package com.dallara.diy_teapot.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 茶壶定制的一个选项（泥料、容量、包装、刻字、绘画）
 */
public class Material implements Parcelable {

	private String itemId;
	private String itemType; // potPug/potCapacity/potPack/potEngrave/potDraw
	private String itemName;
	private String itemImgUrl;
	private double affectPrice; // 影响的价格
	private int cycleTime; // 影响的工期（天）
	private int isReturn; // 1:不可退货
	/**
	 * transient keeps Gson from reading or writing it, so JSON never sets a selection and the flag
	 * starts false.
	 */
	private transient boolean isChecked; // 本地：是否选中

	public Material() {
	}

	private Material(Parcel in) {
		itemId = in.readString();
		itemType = in.readString();
		itemName = in.readString();
		itemImgUrl = in.readString();
		affectPrice = in.readDouble();
		cycleTime = in.readInt();
		isReturn = in.readInt();
		// Stored as int 1 or 0 to match writeToParcel, since the fields are read back in the order
		// they were written.
		isChecked = in.readInt() == 1;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemType() {
		return itemType;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemImgUrl() {
		return itemImgUrl;
	}

	public double getAffectPrice() {
		return affectPrice;
	}

	public int getCycleTime() {
		return cycleTime;
	}

	public int getIsReturn() {
		return isReturn;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/** 切换选中状态，返回新的状态 */
	public boolean clickChecked() {
		isChecked = !isChecked;
		return isChecked;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(itemId);
		dest.writeString(itemType);
		dest.writeString(itemName);
		dest.writeString(itemImgUrl);
		dest.writeDouble(affectPrice);
		dest.writeInt(cycleTime);
		dest.writeInt(isReturn);
		dest.writeInt(isChecked ? 1 : 0);
	}

	public static final Parcelable.Creator<Material> CREATOR = new Parcelable.Creator<Material>() {
		@Override
		public Material createFromParcel(Parcel source) {
			return new Material(source);
		}

		@Override
		public Material[] newArray(int size) {
			return new Material[size];
		}
	};
}
