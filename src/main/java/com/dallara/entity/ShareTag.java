/*
 * A label placed on a topic picture. It stores its position as fractions and which side of that
 * point it sits on.
 */
package com.dallara.entity;

/**
 * 话题图片上的标签
 */
public class ShareTag {

	private String tagName;
	private String tagType; // 1:用户标签
	/**
	 * Parse this and multiply by the image width: 0.46 on a 1000 px wide image gives 460 px.
	 */
	private String tagX; // 相对宽度的比例，如"0.46"
	private String tagY; // 相对宽度的比例
	private String leftOrRight; // 0:右侧 1:左侧
	/**
	 * transient, so Gson skips it and it always starts false.
	 */
	private transient boolean reLayout; // 本地：是否需要重新布局

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setTagType(String tagType) {
		this.tagType = tagType;
	}

	public String getTagX() {
		return tagX;
	}

	public void setTagX(String tagX) {
		this.tagX = tagX;
	}

	public String getTagY() {
		return tagY;
	}

	public void setTagY(String tagY) {
		this.tagY = tagY;
	}

	public String getLeftOrRight() {
		return leftOrRight;
	}

	public void setLeftOrRight(String leftOrRight) {
		this.leftOrRight = leftOrRight;
	}

	public boolean isReLayout() {
		return reLayout;
	}

	public void setReLayout(boolean reLayout) {
		this.reLayout = reLayout;
	}
}
