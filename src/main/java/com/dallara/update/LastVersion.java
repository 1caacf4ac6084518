/*
 * Describes the newest release as Gson fills it from the server reply; JSON keys must match these
 * underscore field names, and every value is kept as a string.
 */
package com.dallara.update;

public class LastVersion {
	//版本码
	private String version_code;
	//版本号
	private String version_num;
	//版本描述信息
	private String version_info;
	//是否强制更新，0，不强制 1，强制
	private String is_force_update;
	//文件名称
	private String file_name;
	
	public String getVersion_code() {
		return version_code;
	}
	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}
	public String getVersion_num() {
		return version_num;
	}
	public void setVersion_num(String version_num) {
		this.version_num = version_num;
	}
	public String getVersion_info() {
		return version_info;
	}
	public void setVersion_info(String version_info) {
		this.version_info = version_info;
	}
	/**
	 * checkNeedUpdate compares this with "0", so only that exact text makes the update optional.
	 */
	public String getIs_force_update() {
		return is_force_update;
	}
	public void setIs_force_update(String is_force_update) {
		this.is_force_update = is_force_update;
	}
	/**
	 * Used unchanged as the file name inside the download folder; the download task refuses names
	 * that leave that folder.
	 */
	public String getFile_name() {
		return file_name;
	}
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
}
