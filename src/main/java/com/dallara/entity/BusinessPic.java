/*
 * Holds one business picture record: id, title, two content strings, order number, creation time
 * and creator nickname. It has plain getters and setters and no logic.
 */
package com.dallara.entity;

public class BusinessPic {

    private String picId;
    private String picTitle;
    private String picCotent;
    private String picCotentContract;
    /**
     * Links the picture to an order by its number, kept as a String.
     */
    private String orderNo;
    /**
     * Kept as raw text, and nothing here parses or checks its format.
     */
    private String createTime;
    private String createUserNickName;

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getPicCotent() {
        return picCotent;
    }

    public void setPicCotent(String picCotent) {
        this.picCotent = picCotent;
    }

    public String getPicCotentContract() {
        return picCotentContract;
    }

    public void setPicCotentContract(String picCotentContract) {
        this.picCotentContract = picCotentContract;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPicTitle() {
        return picTitle;
    }

    public void setPicTitle(String picTitle) {
        this.picTitle = picTitle;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserNickName() {
        return createUserNickName;
    }

    public void setCreateUserNickName(String createUserNickName) {
        this.createUserNickName = createUserNickName;
    }
}
