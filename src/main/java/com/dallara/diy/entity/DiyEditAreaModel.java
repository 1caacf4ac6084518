package com.dallara.diy.entity;

import android.graphics.Bitmap;

import java.util.Comparator;

/**
 * Holds one edit area's position, size and the user's picture URL, letter and font; picQual starts
 * at "1" until set.
 */
public class DiyEditAreaModel {

	private String editAreaId;
	private String editType;

	private float	centerX;
	private float	centerY;
	private float	width;
	private float	height;

	private String picUrl;
	private String picQual="1";
	private String letter;
	private int letterFont;
	
	private String shapeType;
	
	private String editAreaName;
	

	private transient Bitmap foreBmp;
	
	public String getEditAreaId() {
		return editAreaId;
	}

	public String getEditAreaName() {
		return editAreaName;
	}

	public String getShapeType() {
		return shapeType;
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	public String getEditType() {
		return editType;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getCenterX() {
		return centerX;
	}

	public String getLetter() {
		return letter;
	}

	public String getPicUrl() {
		return picUrl;
	}
	
	public int getLetterFont() {
		return letterFont;
	}

	public String getPicQual() {
		return picQual;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public Bitmap getForeBmp() {
		return foreBmp;
	}

	public void setForeBmp(Bitmap foreBmp) {
		this.foreBmp = foreBmp;
	}

	/**
	 * Throws NullPointerException if shapeType was never set.
	 */
	public String getPicType() {
		// shape "0" uses the plain type, every other shape the round one
		return shapeType.equals("0") ? "diy" : "diy_round";
	}

	public void setLetterFont(int letterFont) {
		this.letterFont = letterFont;
	}

	/**
	 * letterFont goes out as decimal text, e.g. 3 becomes "3"; foreBmp is not included.
	 */
	public SaveEditParam toSaveParams() {
		return new SaveEditParam(editAreaId, letter, picUrl, letterFont + "",
				picQual);
	}

	public void setPicQual(String picQual) {
		this.picQual = picQual;
	}
	
	// orders areas by editType, descending
	public static Comparator<DiyEditAreaModel> getComparator() {
		// Compares editType as text, not numbers: in descending order "9" comes before "10". A
		// null editType throws NullPointerException.
		return new Comparator<DiyEditAreaModel>() {

			@Override
			public int compare(DiyEditAreaModel lhs, DiyEditAreaModel rhs) {
				return rhs.getEditType().compareTo(lhs.getEditType());
			}
		};
	}
}
