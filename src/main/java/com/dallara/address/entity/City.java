/*
 * Describes a city node in the area tree. It gives the picker a code and a display name, and holds
 * the city's districts.
 */
package com.dallara.address.entity;

import com.dallara.address.widget.IPicker;

import java.util.List;

public class City implements IPicker {
	private String code;

	private String cityName;

	private List<District> counties;

	@Override
	public String getCode() {
		return this.code;
	}

	public List<District> getCounties() {
		return counties;
	}

	@Override
	public String getText() {
		return this.cityName;
	}
}
