/*
 * Holds one item of an activity list: its title, id, image path, description, count, link and data
 * type. It has getters only, so the fields are expected to be filled by a deserializer.
 */
package com.dallara.entity;

public class ActivityListInfo {
    private String title;//标题
    private String activityId;//活动id
    private String imgUrl;//图片路径
    private String activtiyDes;//活动描述
    /**
     * The count is kept as text, so callers must parse it to get a number.
     */
    private String count;//数量
    private String url;
    private String type;//活动数据类型

    public String getTitle() {
        return title;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getActivtiyDes() {
        return activtiyDes;
    }

    public String getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }


}
