/*
 * One node of a two-level area list. A province entry holds its cities in listCity as further
 * ClubArea objects, and each entry has a first letter for grouping.
 */
package com.dallara.entity;

import java.util.List;

/**
 * 俱乐部所在的地区
 */
public class ClubArea {

	private String province;
	private String city;
	private String firstLeftter; // 首字母
	private List<ClubArea> listCity; // 省下的城市

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public String getFirstLeftter() {
		return firstLeftter;
	}

	public void setFirstLeftter(String firstLeftter) {
		this.firstLeftter = firstLeftter;
	}

	public List<ClubArea> getListCity() {
		return listCity;
	}
}
