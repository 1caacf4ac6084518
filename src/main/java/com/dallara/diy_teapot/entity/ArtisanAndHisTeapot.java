/*
 * Pairs a craftsman's id and name with the TeapotChild items added to them. The list starts empty,
 * and getList returns the live list rather than a copy.
 */
package com.dallara.diy_teapot.entity;

import java.util.ArrayList;

public class ArtisanAndHisTeapot {
    private String artisanId,artisanName;
    private ArrayList<TeapotChild> list=new ArrayList<>();

    public ArtisanAndHisTeapot(String artisanId, String artisanName) {
        this.artisanId = artisanId;
        this.artisanName = artisanName;
    }

    public String getArtisanId() {
        return artisanId;
    }

    public String getArtisanName() {
        return artisanName;
    }

    public ArrayList<TeapotChild> getList() {
        return list;
    }

    /**
     * Appends with no duplicate or null check.
     */
    public void addTeapot(TeapotChild c){
        list.add(c);
    }
}
