/*
 * Read-only holder for one advertising slot: its cover image, title and target URL.
 */
package com.dallara.entity;

/**
 * 广告栏
 */
public class AdColumn {

	private String adCoverPhoto;
	private String adTitle;
	private String adUrl;

	public String getAdCoverPhoto() {
		return adCoverPhoto;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getAdUrl() {
		return adUrl;
	}
}
