/*
 * Read-only list entry for one tea meeting activity, exposing each field as a String through a
 * getter. No constructor or setter is defined, so the fields hold null unless written from outside
 * these methods. It carries the same fields as TeaSampleListInfo plus briefAddress.
 */
package com.dallara.entity;

/**
 * 品茗会
 */
public class TeaMeetListInfo {

    private String activityId;
    private String nickName;
    private String headUrl;
    private String imgUrl;
    private String title;
    private String lookNum;
    private String leafCount;
    private String storeid;
    private String is_delete;
    private String sellerId;
    private String startTime;
    /**
     * startTime, endTime and nowTime are kept as raw strings; any comparison between them is left
     * to the caller.
     */
    private String endTime;
    private String nowTime;
    private String briefAddress;

    public String getBriefAddress() {
        return briefAddress;
    }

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

    public String getIs_delete() {
        return is_delete;
    }

    public String getSellerId() {
        return sellerId;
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
}
