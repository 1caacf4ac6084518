/*
 * Carries the lettering details of an order item (pot name, maker, lettering text, ids, an effect
 * picture URL and its state) and exposes them through getters only.
 */
package com.dallara.entity;

public class ImpressionInfo {
    private String potName;         //pot name //茶器名
    private String artisan;         //artisan name //制作者
    private String letteringDepiction; //lettering describe //刻字描述
    private String serviceId;
    private String orderId;         //order id
    /**
     * The only numeric id; serviceId and orderId are strings.
     */
    private int sortId;
    private String effectUrl;       //lettering effect pic
    private String effectState;     //lettering effect state

    public String getPotName() {
        return potName;
    }

    public String getArtisan() {
        return artisan;
    }

    public String getLetteringDepiction() {
        return letteringDepiction;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getSortId() {
        return sortId;
    }

    public String getEffectUrl() {
        return effectUrl;
    }

    public String getEffectState() {
        return effectState;
    }

}
