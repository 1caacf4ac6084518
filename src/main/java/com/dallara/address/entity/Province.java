/*
 * Top node of the area tree. It holds a code, a display name and the cities the picker lists under
 * it.
 */
package com.dallara.address.entity;

import com.dallara.address.widget.IPicker;

import java.util.List;

public class Province implements IPicker {
	private String code;
	
	private String provinceName;
	
	private List<City> cities;

	public List<City> getCities() {
		return cities;
	}

	@Override
	public String getCode() {
		return this.code;
	}
	
	@Override
	public String getText() {
		return this.provinceName;
	}
}
