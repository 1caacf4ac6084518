/*
 * Plain holder for one member of a group: group and member ids, role, join date, photo URL and two
 * separate nickname fields, each with its own getter and setter.
 */
package com.dallara.entity;

/**
 * Description:   group member info
 */
public class GroupMember {
    private String groupId;
    private String memberId;
    /**
     * Role is kept as a string, and no values are checked here.
     */
    private String groupMemberRole;
    /**
     * Kept as text; nothing here parses or checks the date.
     */
    private String joinDate;
    private String memberNickName;
    private String memberPhotoUrl;
    /**
     * Independent of memberNickName; setting one leaves the other unchanged.
     */
    private String nickName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getGroupMemberRole() {
        return groupMemberRole;
    }

    public void setGroupMemberRole(String groupMemberRole) {
        this.groupMemberRole = groupMemberRole;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public String getMemberPhotoUrl() {
        return memberPhotoUrl;
    }

    public void setMemberPhotoUrl(String memberPhotoUrl) {
        this.memberPhotoUrl = memberPhotoUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
