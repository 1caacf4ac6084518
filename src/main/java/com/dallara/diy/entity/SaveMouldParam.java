/*
 * Carries the ids and name of the mould being saved, plus an image URL set later through
 * setSyncImgUrl. It passes between Android components as a Parcelable.
 * DiyPlaceOrderParam.setMouldParam reads its four ids and the image URL.
 */
package com.dallara.diy.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SaveMouldParam implements Parcelable {

	private String sceneId;
	private String packId;
	private String mouldId;
	private String scenePackId;
	private String mouldName;
	private String syncImgUrl;

	/**
	 * The image URL is not a constructor argument, so it stays null until setSyncImgUrl is called.
	 */
	public SaveMouldParam(String sceneId, String packId, String modelId,
			String scenePackId, String mouldName) {
		this.sceneId = sceneId;
		this.packId = packId;
		this.mouldId = modelId;
		this.scenePackId = scenePackId;
		this.mouldName = mouldName;
	}

	public String getSceneId() {
		return sceneId;
	}

	public String getPackId() {
		return packId;
	}

	public String getMouldId() {
		return mouldId;
	}

	public String getScenePackId() {
		return scenePackId;
	}

	public String getMouldName() {
		return mouldName;
	}

	public String getSyncImgUrl() {
		return syncImgUrl;
	}

	public void setSyncImgUrl(String syncImgUrl) {
		this.syncImgUrl = syncImgUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All six strings are written in the order the Parcel constructor reads them, syncImgUrl
		// included, so a URL set before parcelling survives the round trip.
		dest.writeString(sceneId);
		dest.writeString(packId);
		dest.writeString(mouldId);
		dest.writeString(scenePackId);
		dest.writeString(mouldName);
		dest.writeString(syncImgUrl);
	}

	/**
	 * CREATOR is the static field Android looks up to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<SaveMouldParam> CREATOR = new Parcelable.Creator<SaveMouldParam>() {
		public SaveMouldParam createFromParcel(Parcel source) {
			return new SaveMouldParam(source);
		}

		public SaveMouldParam[] newArray(int size) {
			return new SaveMouldParam[size];
		}
	};

	private SaveMouldParam(Parcel in) {
		sceneId = in.readString();
		packId = in.readString();
		mouldId = in.readString();
		scenePackId = in.readString();
		mouldName = in.readString();
		syncImgUrl = in.readString();
	}
}
