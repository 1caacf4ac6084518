/*
 * Holds one craftsman's profile as strings, read only through getters; the score getter is the
 * only one that reformats its value.
 */
package com.dallara.diy_teapot.entity;

import android.text.TextUtils;

import java.util.Locale;

public class Artisan {
    private String craftsmanId;
    private String craftsmanName;
    private String craftsmanHeadUrl;
    private String score;
    private String level;
    private String lowestPrice;
    private String craftsmanDes;

    public String getCraftsmanId() {
        return craftsmanId;
    }

    public String getCraftsmanName() {
        return craftsmanName;
    }

    /**
     * Returns "暂无" when the score is null, empty or exactly "0"; otherwise it parses the score as
     * a float and prints one decimal in the default locale, e.g. "4.56" gives "4.6". A non-numeric
     * score makes parseFloat throw.
     */
    public String getScore() {
        if (TextUtils.isEmpty(score) || score.equals("0")) {
            return "暂无";
        } else {
            return String.format(Locale.getDefault(), "%.1f", Float.parseFloat(score));
        }
    }

    public String getLevel() {
        return level;
    }

    public String getLowestPrice() {
        return lowestPrice;
    }

    public String getCraftsmanHeadUrl() {
        return craftsmanHeadUrl;
    }

    public String getCraftsmanDes() {
        return craftsmanDes;
    }

}
