/*
 * One review: the reviewer's nickname, score, text and pictures. The picture string is split into
 * a list each time it is read.
 */
package com.dallara.entity;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class RemarkInfo {
	private String remarkPersonNick;
	private float remarkScore;
	private String remarkContent;
	private String remarkPics;
	
	public String getRemarkPersonNick() {
		return remarkPersonNick;
	}
	
	//"remarkScore":5,
	public float getRemarkScore() {
		return remarkScore;
	}

	//"remarkContent":"17：择优+渠化+内质浓+喉底回甘绵长。
	public String getRemarkContent() {
		return remarkContent;
	}

	// remarkPics is a comma-separated list of picture names
	public List<String> getRemarkPics() {
		// Returns null, not an empty list, when there are no pictures. The list comes from
		// Arrays.asList and is fixed-size, so add or remove throws UnsupportedOperationException.
		return TextUtils.isEmpty(remarkPics)?null:Arrays.asList(remarkPics.split(","));
	}
	
}
