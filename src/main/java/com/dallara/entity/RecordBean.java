/*
 * One conversation in the chat list: who sent the latest message, its content, type and time, and
 * the unread count. It is filled either through setters or through the four-argument constructor.
 */
package com.dallara.entity;

/**
 * 聊天记录列表的一行
 */
public class RecordBean {

	private int _id;
	private String user_id;
	private String send_id;
	private String time;
	private String senderName;
	private String senderHeadUrl;
	private String type; // C:文字 D:图片 E:语音 F:群事件
	private String content;
	/**
	 * Number of unread messages in this conversation; a new object starts at 0.
	 */
	private int count; // 未读数

	public RecordBean() {
	}

	/**
	 * Sets only the name, content, time and count. The ids, head URL and type stay null and _id
	 * stays 0, so callers that need them must set them afterwards.
	 */
	public RecordBean(String senderName, String content, String time, int count) {
		this.senderName = senderName;
		this.content = content;
		this.time = time;
		this.count = count;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSend_id() {
		return send_id;
	}

	public void setSend_id(String send_id) {
		this.send_id = send_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderHeadUrl() {
		return senderHeadUrl;
	}

	public void setSenderHeadUrl(String senderHeadUrl) {
		this.senderHeadUrl = senderHeadUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
