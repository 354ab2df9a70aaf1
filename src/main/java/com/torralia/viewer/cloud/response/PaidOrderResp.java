package com.torralia.viewer.cloud.response;

import com.google.gson.Gson;
import com.torralia.viewer.cloud.bean.PayPalBackBean;

/**
 * Reply to a payment check or a card activation: code 1000 means paid, and desc then carries the
 * charge info (the same five values a PayPal result brings, so PayPalBackBean holds them).
 */
public class PaidOrderResp extends IchanoinfoResp {
    private int code;
    private Result desc;

    public int getCode() {
        return code;
    }

    public Result getDesc() {
        return desc;
    }

    public static class Result {
        private PayPalBackBean charge_info;

        public PayPalBackBean getCharge_info() {
            return charge_info;
        }

        @Override
        public String toString() {
            return "Result{charge_info=" + new Gson().toJson(charge_info) + '}';
        }
    }
}
