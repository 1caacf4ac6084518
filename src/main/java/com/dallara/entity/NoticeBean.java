/*
 * Carries one push notification, both as the parsed custom message and as a row in the local
 * notice table. The mode code says which kind of event it is. The sender, theme, record and club
 * fields hold whichever details that kind uses. readState tracks what the user did with the notice
 * locally, and dbId is the local row key, separate from id.
 */
package com.dallara.entity;

/**
 * 推送消息（极光自定义消息的JSON），也是本地通知表的一行
 */
public class NoticeBean {

	/**
	 * Compared as a string, so use equals with "0", "1" and so on.
	 */
	private String mode; // 0:好友 1:单聊 3:茶圈 5:群聊 7:活动
	private String type;
	private String id;
	private String createTime;
	private String sendId;
	private String sendNickName;
	private String getId;
	private String themeId;
	private String remark;
	private String themeTitle;
	private String recordId;
	private String voiceTime;
	private String clubId;
	private String clubName;
	private String sendPhoto;
	private String dbId; // 本地数据库id
	/**
	 * Unlike the other codes this is an int. Its default of 0 means a new object counts as unread
	 * until set.
	 */
	private int readState; // 0:未读 1:已读 2:已接受 3:已拒绝

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getSendNickName() {
		return sendNickName;
	}

	public void setSendNickName(String sendNickName) {
		this.sendNickName = sendNickName;
	}

	public String getGetId() {
		return getId;
	}

	public void setGetId(String getId) {
		this.getId = getId;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getThemeTitle() {
		return themeTitle;
	}

	public void setThemeTitle(String themeTitle) {
		this.themeTitle = themeTitle;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

	public String getClubId() {
		return clubId;
	}

	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

	public String getClubName() {
		return clubName;
	}

	public void setClubName(String clubName) {
		this.clubName = clubName;
	}

	public String getSendPhoto() {
		return sendPhoto;
	}

	public void setSendPhoto(String sendPhoto) {
		this.sendPhoto = sendPhoto;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	/** 推送的时间，即createTime */
	public String getTime() {
		// Returns the same value as getCreateTime, so setCreateTime changes both.
		return createTime;
	}
}
