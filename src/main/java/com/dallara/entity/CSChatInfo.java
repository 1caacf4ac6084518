/*
 * Holds one customer-service chat summary: id, shop logo, last text, time and unread count. All
 * values are set once in the constructor and exposed read-only.
 */
package com.dallara.entity;

public class CSChatInfo {

    private String csId;
    private String shopLogoUrl;
    private String text;
    private String time;
    private   int unreadCount;

    /**
     * The unread count comes first, ahead of the four Strings. Swapping string arguments will not
     * cause a compile error.
     */
    public CSChatInfo(int unreadCount,String csId, String shopLogoUrl, String text, String time) {
        this.unreadCount = unreadCount;
        this.csId = csId;
        this.shopLogoUrl = shopLogoUrl;
        this.text = text;
        this.time = time;
    }

    public String getCsId() {
        return csId;
    }

    public String getShopLogoUrl() {
        return shopLogoUrl;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
