/*
 * Holds one saved work: its ids, pack name, picture URL, the areas edited in it, and its mould.
 * The mould's name, size and image URL are read through to the mould.
 */
package com.dallara.diy.entity;

import java.util.Collections;
import java.util.List;

public class DiyWorkDetailModel {

	private String workId;
	private String sceneId;
	private String packId;
	private String mouldId;
	private String packName;
	private String synPicUrl;
	private List<DiyEditAreaModel> workEditAreaList;
	private DiyMouldModel mould;

	public String getWorkId() {
		return workId;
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

	public String getPackName() {
		return packName;
	}

	/**
	 * This and the next three getters read from mould, so they throw NullPointerException when
	 * mould is null.
	 */
	public String getMouldName() {
		return mould.getMouldName();
	}

	public float getMouldWidth() {
		return mould.getWidth();
	}

	public float getMouldHeight() {
		return mould.getHeight();
	}

	public String getMouldUrl() {
		return mould.getMouldImgUrl();
	}

	public List<DiyEditAreaModel> getEditAreaList() {
		return workEditAreaList;
	}

	/**
	 * Sorts workEditAreaList, not the mould's own area list, in place and descending by editType.
	 */
	public void sortEditArea() {
		Collections
				.sort(workEditAreaList, DiyEditAreaModel.getComparator());
	}
}
