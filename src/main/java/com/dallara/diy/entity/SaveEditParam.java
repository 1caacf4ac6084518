/*
 * Carries the saved content of one edit area: its id, letter, image URL, font and quality, all as
 * strings. toJson builds a JSON object with one key per field. The Parcelable methods write the
 * fields out and read them back in, so instances can pass between Android components.
 */
package com.dallara.diy.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SaveEditParam implements Parcelable {

	private String editAreaId;
	private String letter;
	private String imgUrl;
	private String letterFont;
	private String picQual;

	public SaveEditParam(String editAreaId, String letter, String imgUrl,
			String letterFont, String picQual) {
		this.editAreaId = editAreaId;
		this.letter = letter;
		this.imgUrl = imgUrl;
		this.letterFont = letterFont;
		this.picQual = picQual;
	}

	public String getEditAreaId() {
		return editAreaId;
	}

	public String getLetter() {
		return letter;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLetterFont() {
		return letterFont;
	}

	public String getPicQual() {
		return picQual;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Key names match the field names. JSONObject.put with a null value removes the key, so null
	 * fields are left out of the object.
	 */
	public JSONObject toJson() throws Exception {
		JSONObject json = new JSONObject();
		json.put("editAreaId", editAreaId);
		json.put("letter", letter);
		json.put("imgUrl", imgUrl);
		json.put("letterFont", letterFont);
		json.put("picQual", picQual);
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the five strings in a fixed order that the private Parcel constructor reads back in
	 * the same order. Adding a field means changing both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(editAreaId);
		dest.writeString(letter);
		dest.writeString(imgUrl);
		dest.writeString(letterFont);
		dest.writeString(picQual);
	}

	/**
	 * Rebuilds instances from a parcel through the private constructor; newArray only allocates an
	 * empty array of the given size.
	 */
	public static final Parcelable.Creator<SaveEditParam> CREATOR = new Parcelable.Creator<SaveEditParam>() {
		public SaveEditParam createFromParcel(Parcel source) {
			return new SaveEditParam(source);
		}

		public SaveEditParam[] newArray(int size) {
			return new SaveEditParam[size];
		}
	};

	private SaveEditParam(Parcel in) {
		editAreaId = in.readString();
		letter = in.readString();
		imgUrl = in.readString();
		letterFont = in.readString();
		picQual = in.readString();
	}
}
