/*
 * Result of sub-order creation: an integer code and a SuborderRespDesc. Both are parsed through
 * the inherited deSerialize, which first unwraps a "return" object.
 */
package com.torralia.viewer.cloud.response;

public class CreateSuborderResp extends IchanoinfoResp {
    private int code;
    private SuborderRespDesc desc;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public SuborderRespDesc getDesc() {
        return desc;
    }

    public void setDesc(SuborderRespDesc desc) {
        this.desc = desc;
    }
}
