/*
 * Holds one entry of a scene list: its id, detail and image URLs, sort value, and the title,
 * description, image and link used for sharing. Every field is a string with only a getter.
 */
package com.dallara.diy.entity;

public class DiySceneListModel {

	private String sceneId;
	private String detailUrl;
	private String imgUrl;
	private String bysort;
	private String shareImgUrl;
	private String shareDetailUrl;
	private String shareTitle;
	private String shareDes;

	public String getSceneId() {
		return sceneId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getBySort() {
		return bysort;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareDes() {
		return shareDes;
	}

	public String getShareImgUrl() {
		return shareImgUrl;
	}

	public String getShareDetailUrl() {
		return shareDetailUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}
	
}
