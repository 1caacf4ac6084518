/*
 * Holds one friend record: sort key, id, account, remark name, nickname, plate, avatar, and two
 * selection flags used while building a group. All values are plain fields with getters and
 * setters.
 */
package com.dallara.entity;

/**
 * function:好友信息
 */
public class FriendInfo {
    /**
     * The sort key is kept as a String, so any ordering by it is by text, not by number.
     */
    private String sort;//排序顺序
    private String memberId; //好友Id
    private String memberAccount;//好友账号
    private String remarkName;//备注名
    private String nickName;//好友昵称
    private String carPlate;//车牌
    private String memberPhotoString;//好友头像
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean isToAdd;  // 是否在添加组中
    private boolean hasAdded;  // 是否是催别人进




    public FriendInfo() {
    }

    /**
     * Sets only the id and remark name. Every other String stays null and both flags stay false.
     */
    public FriendInfo(String memberId, String remarkName) {
        this.memberId = memberId;
        this.remarkName = remarkName;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberAccount() {
        return memberAccount;
    }

    public void setMemberAccount(String memberAccount) {
        this.memberAccount = memberAccount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCarPlate() {
        return carPlate;
    }

    public void setCarPlate(String carPlate) {
        this.carPlate = carPlate;
    }

    public String getMemberPhotoString() {
        return memberPhotoString;
    }

    public void setMemberPhotoString(String memberPhotoString) {
        this.memberPhotoString = memberPhotoString;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public boolean isToAdd() {
        return isToAdd;
    }

    public void setToAdd(boolean toAdd) {
        isToAdd = toAdd;
    }

    public boolean isHasAdded() {
        return hasAdded;
    }

    public void setHasAdded(boolean hasAdded) {
        this.hasAdded = hasAdded;
    }

}
