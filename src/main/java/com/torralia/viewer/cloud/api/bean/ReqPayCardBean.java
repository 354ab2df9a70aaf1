/*
 * Request body for the card payment call in PostCardListApi. It holds seven string fields, each
 * with a getter and setter. Nothing is checked or defaulted, so any field the caller leaves unset
 * stays null.
 */
package com.torralia.viewer.cloud.api.bean;

/**
 * There is no toString override, so logging an instance prints the default class name and hash
 * rather than the field values.
 */
public class ReqPayCardBean {
    private String sessionid;
    private String coupon;
    private String avscid;
    private String appid;
    private String companyid;
    private String userurl;
    private String infourl;

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getAvscid() {
        return avscid;
    }

    public void setAvscid(String avscid) {
        this.avscid = avscid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getUserurl() {
        return userurl;
    }

    public void setUserurl(String userurl) {
        this.userurl = userurl;
    }

    public String getInfourl() {
        return infourl;
    }

    public void setInfourl(String infourl) {
        this.infourl = infourl;
    }
}
