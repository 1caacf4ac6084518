/*
 * Carries one teapot's id, name, image, lowest price and its craftsman's id and name for display.
 * It also has a checked flag, the only field with a setter, so a list can mark its chosen item on
 * the item itself.
 */
package com.dallara.diy_teapot.entity;

public class TeapotChild {
    private String potId;
    private String potName;
    private String potImg;
    private String lowerPrice;
    private String craftsmanName;
    private String craftsmanId;
    private boolean isChecked;

    public String getPotId() {
        return potId;
    }

    public String getPotName() {
        return potName;
    }

    public String getPotImg() {
        return potImg;
    }

    public String getLowerPrice() {
        return lowerPrice;
    }

    public String getCraftsmanName() {
        return craftsmanName;
    }

    public String getCraftsmanId() {
        return craftsmanId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked){
        this.isChecked=isChecked;
    }
}
