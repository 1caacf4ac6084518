/*
 * Holds one entry of a work list: ids, pack and mould names, mould description, type, name,
 * completion flag, picture URL and status, all strings. Status is the only field with a setter, so
 * it is the only value a list row can change in place.
 */
package com.dallara.diy.entity;

public class WorkListModel {

	private String workId;
	private String sceneId;
	private String packId;
	private String mouldId;
	private String packName;
	private String mouldName;
	private String mouldDes;
	private String scenePackId;
	private String type;
	private String status;
	private String name;
	private String isComplete;
	private String synPicUrl;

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

	public String getMouldName() {
		return mouldName;
	}

	public String getMouldDes() {
		return mouldDes;
	}

	public String getSynPicUrl() {
		return synPicUrl;
	}

	public String getIsComplete() {
		return isComplete;
	}

	public String getScenePackId() {
		return scenePackId;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only status changes; any code holding this same object sees the new value.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
}
