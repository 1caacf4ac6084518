/*
 * Holds three activity counts (crowd, tea parties, tea samples) as read-only Strings.
 */
package com.dallara.entity;

/**
 * function:活动统计
 */
public class ActivityStaticInfo {
    private String crowdNum;
    private String teaPartyNum;
    private String teaSamplesNum;

    public String getTeaSamplesNum() {
        return teaSamplesNum;
    }

    public String getTeaPartyNum() {
        return teaPartyNum;
    }

    public String getCrowdNum() {
        return crowdNum;
    }
}
