/*
 * A selectable product entry with an id, a name and a goods type, plus static helpers that order a
 * list by goods type and clear all selections. Only isSelected can be changed through this class.
 */
package com.dallara.entity;

import java.util.Comparator;
import java.util.List;

public class LinkProductInfo {
	private boolean isSelected = false;
	private String id;
	private String name;
	private String goodsType;
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGoodsType() {
		return goodsType;
	}

	/**
	 * Builds a new comparator on each call that orders by goodsType in String natural order; a
	 * null goodsType on either side throws NullPointerException.
	 */
	public static Comparator<LinkProductInfo> getComparator() {
		return new Comparator<LinkProductInfo>() {

			@Override
			public int compare(LinkProductInfo lhs, LinkProductInfo rhs) {
				return lhs.getGoodsType().compareTo(rhs.getGoodsType());
			}
		};
	}
	/**
	 * Clears isSelected on each element in place; a null list throws.
	 */
	public static void setAllUnselected(List<LinkProductInfo> list) {
		for (LinkProductInfo info : list) {
			info.setSelected(false);
		}
	}
}
