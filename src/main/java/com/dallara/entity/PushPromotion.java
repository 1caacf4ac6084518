/*
 * A push promotion whose seven fields are all fixed by the constructor and read back through
 * getters. No setter exists, so the values never change after construction.
 */
package com.dallara.entity;

public class PushPromotion {
	private String text;
	private String url;
	private String time;
	private String id;
	private String pushId;
	private int clickType;
	private int readState;
	
	/**
	 * The argument order (id, pushId, text, url, time, clickType, readState) differs from the
	 * field order. Swapping two adjacent String arguments still compiles.
	 */
	public PushPromotion(String id, String pushId, String text, String url,
			String time, int clickType, int readState) {
		super();
		this.id = id;
		this.pushId = pushId;
		this.text = text;
		this.url = url;
		this.time = time;
		this.clickType = clickType;
		this.readState = readState;
	}
	
	public String getId() {
		return id;
	}

	public String getPushId() {
		return pushId;
	}

	public String getText() {
		return text;
	}
	public String getUrl() {
		return url;
	}
	public String getTime() {
		return time;
	}
	public int getClickType() {
		return clickType;
	}
	public int getReadState() {
		return readState;
	}
	
	
	
}
