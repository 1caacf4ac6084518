/*
 * Holds one participant of an activity: id, sex, nickname, photo, joined headcount and account.
 * All fields are Strings with getters and setters.
 */
package com.dallara.entity;

/**
 * function:参与人员
 */
public class ActivityMemberInfo {

  private String memberId;
    private String memberSex;
  private String nickName;
  private String memberPhotoString;
  /**
   * A headcount kept as text, so callers must parse it before doing arithmetic.
   */
  private String joinPeopleNum;
    private String memberAccount;

    public ActivityMemberInfo() {
    }

    /**
     * Fills only the photo, for cases where just an avatar needs to be shown. Every other field
     * stays null.
     */
    public ActivityMemberInfo(String headUrl) {
        memberPhotoString=headUrl;
    }

    public String getMemberId() {
    return memberId;
  }

  public void setMemberId(String memberId) {
    this.memberId = memberId;
  }

  public String getMemberSex() {
    return memberSex;
  }

  public void setMemberSex(String memberSex) {
    this.memberSex = memberSex;
  }

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public String getMemberPhotoString() {
    return memberPhotoString;
  }

  public void setMemberPhotoString(String memberPhotoString) {
    this.memberPhotoString = memberPhotoString;
  }

  public String getJoinPeopleNum() {
    return joinPeopleNum;
  }

  public void setJoinPeopleNum(String joinPeopleNum) {
    this.joinPeopleNum = joinPeopleNum;
  }

    public String getMemberAccount() {
        return memberAccount;
    }

    public void setMemberAccount(String memberAccount) {
        this.memberAccount = memberAccount;
    }
}
