/*
 * Groups the moulds of one pack with the pack's ids, name and image URL.
 */
package com.dallara.diy.entity;

import java.util.List;

public class DiyPackModel {

	private String packId;
	private String packName;
	private String scenePackId;
	private String packImgUrl;
	private List<DiyMouldModel> mouldList;

	public String getPackId() {
		return packId;
	}

	public String getPackName() {
		return packName;
	}


	public String getPackImgUrl() {
		return packImgUrl;
	}

	public String getScenePackId() {
		return scenePackId;
	}

	public List<DiyMouldModel> getMouldList() {
		return mouldList;
	}

	/**
	 * Sorts the edit areas of each mould in turn. mouldList must be non-null, and an empty list
	 * does nothing.
	 */
	public void sortEditArea() {
		for (DiyMouldModel item : mouldList) {
			item.sortEditArea();
		}
	}

}
