/*
 * Read-only list entry for one tea sampling activity, with all thirteen fields held as Strings and
 * exposed only through getters; nothing here assigns them.
 */
package com.dallara.entity;

/**  
 * 试茶
 * 
 */
public class TeaSampleListInfo {

private String activityId;
private String nickName;
private String headUrl;
private String imgUrl;
private String title;
private String lookNum;
private String leafCount;
private String storeid;
private String is_delete;
private String startTime;
private String endTime;
private String nowTime;
private String sellerId;

public String getActivityId() {
	return activityId;
}
public String getNickName() {
	return nickName;
}
public String getHeadUrl() {
	return headUrl;
}
public String getImgUrl() {
	return imgUrl;
}
public String getTitle() {
	return title;
}
public String getLookNum() {
	return lookNum;
}
public String getLeafCount() {
	return leafCount;
}
public String getStoreid() {
	return storeid;
}
/**
 * is_delete is returned as raw text, not as a boolean; callers compare the string themselves.
 */
public String getIs_delete() {
	return is_delete;
}
public String getStartTime() {
	return startTime;
}
public String getEndTime() {
	return endTime;
}
public String getNowTime() {
	return nowTime;
}
public String getSellerId() {
	return sellerId;
}


}
