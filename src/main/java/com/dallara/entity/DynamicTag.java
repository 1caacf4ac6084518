/*
 * A named group of tag strings. The getter returns the stored list itself, so changes made to it
 * show up here.
 */
package com.dallara.entity;

import java.util.ArrayList;

/**
 * 一组标签
 */
public class DynamicTag {

	private String name; // 分组名
	private ArrayList<String> tagNameList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getTagNameList() {
		return tagNameList;
	}

	public void setTagNameList(ArrayList<String> tagNameList) {
		this.tagNameList = tagNameList;
	}
}
