package com.torralia.viewer.cloud.response;

/**
 * Reply to a redeem: code 1000 means done, with the same charge info as a paid order.
 */
public class RedeemBuyResp extends IchanoinfoResp {
    private int code;
    private PaidOrderResp.Result desc;

    public int getCode() {
        return code;
    }

    public PaidOrderResp.Result getDesc() {
        return desc;
    }
}
