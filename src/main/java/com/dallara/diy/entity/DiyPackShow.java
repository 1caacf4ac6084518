/*
 * Tracks which image of a pack is on show, stepping through imgList with wrap-around at both ends,
 * and keeps the pack's name and cover image URL.
 */
package com.dallara.diy.entity;

import java.util.List;

public class DiyPackShow {

	private List<String> imgList;
	private int currIndex;
	private String name;
	private String coverImgUrl;

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public String getPackName() {
		return name;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public int getCurrIndex() {
		return currIndex;
	}

	public void setCurrIndex(int index) {
		this.currIndex = index;
	}

	// moves the index by the given offset, wrapping within the pack's images
	public void changeIndex(int index) {
		// Example: currIndex 0 with offset -1 and 3 images gives 2.
		currIndex += index;
		// Adding the size before the second modulo turns Java's negative remainder into a valid
		// index. An empty imgList throws ArithmeticException here.
		currIndex = (currIndex % imgList.size() + imgList.size()) % imgList.size();
	}

	public String getCurrImgUrl() {
		return imgList.get(currIndex);
	}

	/**
	 * Moves currIndex forward and returns the new image, going from the last back to the first.
	 * With 3 images, index 2 becomes 0.
	 */
	public String getRight() {
		if (currIndex == imgList.size() - 1) {
			currIndex = 0;
			return imgList.get(0);
		} else {
			return imgList.get(++currIndex);
		}
	}

	/**
	 * Moves currIndex back, going from the first to the last. With 3 images, index 0 becomes 2.
	 */
	public String getLeft() {
		if (currIndex == 0) {
			currIndex = imgList.size() - 1;
			return imgList.get(currIndex);
		} else {
			return imgList.get(--currIndex);
		}
	}
}
