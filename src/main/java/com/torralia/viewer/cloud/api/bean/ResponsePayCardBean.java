/*
 * Holds an int code and a PaidOrderResp.Result as desc, each with a getter and setter.
 */
package com.torralia.viewer.cloud.api.bean;

import com.torralia.viewer.cloud.response.PaidOrderResp;

public class ResponsePayCardBean {
    private int code;
    private PaidOrderResp.Result desc;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public PaidOrderResp.Result getDesc() {
        return desc;
    }

    public void setDesc(PaidOrderResp.Result desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        // desc is printed through the Result's own toString, or as null when it is unset.
        return "ResponsePayCardBean{" +
                "code=" + code +
                ", desc=" + desc +
                '}';
    }
}
