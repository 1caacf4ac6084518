package com.dallara.diy_teapot.entity;

/**
 * Read-only pot type holding an id, name and image. This class has no setters.
 */
public class TeapotType {
    private String potTypeId;
    private String potTypeName;
    private String potTypeImg;

    public String getPotTypeId() {
        return potTypeId;
    }

    public String getPotTypeName() {
        return potTypeName;
    }

    public String getPotTypeImg() {
        return potTypeImg;
    }
}
