/*
 * Leaf node of the area tree, giving the picker a code and a display name.
 */
package com.dallara.address.entity;

import com.dallara.address.widget.IPicker;

public class District implements IPicker {
	private String countyName;

	private String code;

	@Override
	public String getCode() {
		return this.code;
	}

	@Override
	public String getText() {
		return this.countyName;
	}
}
