/*
 * Groups TeapotShowOrgin rows into one entry per showcase, each holding the pot id, the showcase
 * id and the ordered image URLs. Images can only be added through wrapTeapotShow, because addItem
 * is private.
 */
package com.dallara.diy_teapot.entity;

import java.util.ArrayList;
import java.util.List;

public class TeapotShowWrap {
    private String potId;
    private String potShowId;
    private ArrayList<String> list;

    public TeapotShowWrap(String potId,String potShowId){
        this.potId=potId;
        this.potShowId=potShowId;
        list=new ArrayList<>();
    }

    private void addItem(String imgUrl){
        list.add(imgUrl);
    }

    public String getPotId() {
        return potId;
    }

    public String getPotShowId() {
        return potShowId;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public int getSize(){
        return list.size();
    }
    /**
     * An entry from wrapTeapotShow always has at least one URL; one built directly with the
     * constructor has none, and this throws.
     */
    public String getFirstImgUrl(){
        return list.get(0);
    }

    /**
     * Merges only neighbouring rows with the same showcase id, so the input should be ordered by
     * showcase. For example, ids A,A,B,A give three entries holding 2, 1 and 1 images. Each entry
     * keeps the pot id of its first row, and a null showcase id throws on equals.
     */
    public static ArrayList<TeapotShowWrap> wrapTeapotShow(List<TeapotShowOrgin> orginList){
        ArrayList<TeapotShowWrap> list=new ArrayList<>();
        TeapotShowWrap wrapItem=null;
        String showId="";
        for (TeapotShowOrgin item:orginList){
            if (item.getPotShowId().equals(showId)){
                if (wrapItem!=null){
                    wrapItem.addItem(item.getImgUrl());
                }
            }else {
                showId=item.getPotShowId();
                wrapItem=new TeapotShowWrap(item.getPotId(),item.getPotShowId());
                wrapItem.addItem(item.getImgUrl());
                list.add(wrapItem);
            }
        }
        return list;
    }
}
