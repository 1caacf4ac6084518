/*
 * Holds one custom-order entry: image, business id and type code, as read-only Strings.
 */
package com.dallara.entity;

/**
 * function:定制入口
 */
public class DiyEntranceInfo {
        private String imgUrl;
      private String busiId;
     private String diyType;//类型 1定制，2打印 3贴标

    public String getDiyType() {
        return diyType;
    }

    public String getBusiId() {
        return busiId;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
