/*
 * Immutable pair of id and display name for one tea category, both fixed at construction.
 */
package com.dallara.entity;

/**
 * 茶类别
 */
public class TeaType {

	private String id;
	private String name;

	public TeaType(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
