/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no Maven registry serves under this
 * package: only the members the app calls.
 */
package com.tencent.mm.sdk.modelpay;

/** The fields of a WeChat pay request. */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
