/*
 * Describes one mould by its ids, name, description, image and thumbnail URLs and size, together
 * with the list of areas that can be edited on it.
 */
package com.dallara.diy.entity;

import java.util.Collections;
import java.util.List;

public class DiyMouldModel {

	private String mouldId;
	private String mouldName;
	private String mouldDes;
	private String mouldImgUrl;
	private String thumbnailUrl;
	private float width;
	private float height;
	private List<DiyEditAreaModel> editAreaList;

	public String getMouldId() {
		return mouldId;
	}

	public String getMouldName() {
		return mouldName;
	}

	public String getMouldDes() {
		return mouldDes;
	}

	public String getMouldImgUrl() {
		return mouldImgUrl;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	public List<DiyEditAreaModel> getEditAreaList() {
		return editAreaList;
	}

	/**
	 * Sorts editAreaList in place, descending by editType. The list must be non-null and
	 * modifiable.
	 */
	public void sortEditArea() {
		Collections.sort(editAreaList, DiyEditAreaModel.getComparator());
	}
}
