package com.torralia.viewer.cloud.response;

import com.google.gson.annotations.SerializedName;

/**
 * The order the server created (desc of CreateSuborderResp): the order id and amount, and for a
 * WeChat order the fields of its pay request.
 */
public class SuborderRespDesc {
    private String orderid;
    private double ofmoney;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    @SerializedName("package")
    private String packageValue;
    private String sign;

    public String getOrderid() {
        return orderid;
    }

    public double getOfmoney() {
        return ofmoney;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
