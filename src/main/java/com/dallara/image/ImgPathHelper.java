/*
 * Carries an image's type, name and url between screens as a Parcelable, rebuilt through the
 * CREATOR.
 */
package com.dallara.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 浏览大图时传递的图片信息
 * type: "orginal" 网络图片, "clip" 本地选取的图片(可删除), "chat" 聊天本地图片, "thumbnail" 缩略图
 */
public class ImgPathHelper implements Parcelable {

	private String type;
	private String name;
	private String url;

	public ImgPathHelper(String type, String name, String url) {
		this.type = type;
		this.name = name;
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here (type, name, url) must match the read order in createFromParcel.
		dest.writeString(type);
		dest.writeString(name);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<ImgPathHelper> CREATOR = new Parcelable.Creator<ImgPathHelper>() {
		@Override
		public ImgPathHelper createFromParcel(Parcel source) {
			// Java evaluates constructor arguments left to right, so the three reads return type,
			// name and url in the order they were written.
			return new ImgPathHelper(source.readString(), source.readString(), source.readString());
		}

		@Override
		public ImgPathHelper[] newArray(int size) {
			return new ImgPathHelper[size];
		}
	};
}
