/*
 * Read-only theme entry: ids, sort id, title, content, photo, type, time, a jump-link title and a
 * parameter. Nothing in the class assigns the fields, so each getter returns whatever was filled
 * in from outside.
 */
package com.dallara.entity;

public class OldThemeInfo {
	private String sortId;
	private String themeId;
	private String gotoTitle; // 跳转链接地址名称
	private String themePhoto; // 主题图片
	private String tid;
	private String tinfoId;
	private String themeContent;  // 主题内容；
	/**
	 * Kept as a raw string; the class never splits or parses it.
	 */
	private String themePara;
	private String themeTitle;
	private String themeType;
	private String themeTime;
	
	public String getThemeContent() {
		return themeContent;
	}

	public String getThemeId() {
		return themeId;
	}

	public String getGotoTitle() {
		return gotoTitle;
	}
	
	public String getThemePhoto() {
		return themePhoto;
	}
	
	public String getSortId() {
		return sortId;
	}

	public String getTid() {
		return tid;
	}

	public String getTinfoId() {
		return tinfoId;
	}

	public String getThemePara() {
		return themePara;
	}
	
	public String getThemeTitle() {
		return themeTitle;
	}
	
	public String getThemeType() {
		return themeType;
	}

	public String getThemeTime() {
		return themeTime;
	}
}
