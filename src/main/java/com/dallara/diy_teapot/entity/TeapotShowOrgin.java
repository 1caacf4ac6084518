/*
 * One image row of a teapot showcase, holding the pot id, showcase id and image URL;
 * TeapotShowWrap groups these rows by showcase id.
 */
package com.dallara.diy_teapot.entity;

public class TeapotShowOrgin {
    private String potId;
    private String potShowId;
    private String imgUrl;

    public String getPotId() {
        return potId;
    }

    public String getPotShowId() {
        return potShowId;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
