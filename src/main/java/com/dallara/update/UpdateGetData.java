/*
 * Top-level shape of the version-check reply parsed by Gson; checkNeedUpdate offers an update only
 * when isUpdate is exactly "1" and then reads lastVersion.
 */
package com.dallara.update;

public class UpdateGetData {
	//是否需要更新，0：不需要，1：需要
	private String isUpdate;
	//最新的版本信息
	private LastVersion lastVersion;
	
	public String getIsUpdate() {
		return isUpdate;
	}
	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}
	public LastVersion getLastVersion() {
		return lastVersion;
	}
	public void setLastVersion(LastVersion lastVersion) {
		this.lastVersion = lastVersion;
	}
}
