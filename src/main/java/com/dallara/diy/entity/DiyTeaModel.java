/*
 * Describes one tea option by id, image URL, name, spec and price, all strings read through
 * getters only.
 */
package com.dallara.diy.entity;

public class DiyTeaModel {

	private String teaId;
	private String imgUrl;
	private String name;
	private String spec;
	private String price;

	public String getTeaId() {
		return teaId;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getSpec() {
		return spec;
	}

	public String getPrice() {
		return price;
	}
}
