/*
 * Serializable set of values handed on when moving to a payment choice. The constructor fixes the
 * package id, product id, currency code and symbol, and the name. The pay type, return url,
 * package type, duration and package value are filled in later through setters. There is no
 * no-argument constructor, so every instance starts with those five values, and the rest start at
 * 0 or null.
 */
package com.torralia.viewer.bean;

import java.io.Serializable;

/**
 * @ClassName: PlayInfoBean
 * @Description: 选择支付跳转参数
 */
public class PlayInfoBean implements Serializable {
    private static final long serialVersionUID = -7531720568241183781L;

    /**
     * Stays 0 until setPaytype is called, because the constructor does not set it.
     */
    private int paytype;    //支付选项
    private String returnurl;

    private int packtype;    //套餐类型
    private String duration;     //时长
    private int packid;
    private String productid;          //商品id
    /**
     * Holds the short code such as USD, kept apart from the display symbol in currencysymbol.
     */
    private String currency;           //缩写   USD,
    private String currencysymbol;     //符号  $
    private String pname;
    private String packvalue;

    /**
     * The argument order differs from the field order, with pname last. Swapping currency and
     * currencysymbol would still compile but would store them the wrong way round.
     */
    public PlayInfoBean(int packid, String productid, String currency, String currencysymbol, String pname) {
        this.packid = packid;
        this.productid = productid;
        this.pname = pname;
        this.currency = currency;
        this.currencysymbol = currencysymbol;

    }


    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public String getReturnurl() {
        return returnurl;
    }

    public void setReturnurl(String returnurl) {
        this.returnurl = returnurl;
    }

    public int getPacktype() {
        return packtype;
    }

    public void setPacktype(int packtype) {
        this.packtype = packtype;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getPackid() {
        return packid;
    }

    public void setPackid(int packid) {
        this.packid = packid;
    }


    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencysymbol() {
        return currencysymbol;
    }

    public void setCurrencysymbol(String currencysymbol) {
        this.currencysymbol = currencysymbol;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPackvalue() {
        return packvalue;
    }

    public void setPackvalue(String packvalue) {
        this.packvalue = packvalue;
    }
}
