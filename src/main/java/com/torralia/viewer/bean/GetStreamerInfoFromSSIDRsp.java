/*
 * Serializable holder for a response message with a name, a string request id and a nested Param
 * of three string fields. The setters store values as given, so a field stays null until it is
 * set.
 */
package com.torralia.viewer.bean;

import java.io.Serializable;

public class GetStreamerInfoFromSSIDRsp implements Serializable {
    private static final long serialVersionUID = -8998663223787683255L;


    /**
     * msgname : GetStreamerInfoFromSSIDRsp
     * param : {"appid":"<APP_ID>","license":"<LICENSE>","rvsvrmode":"..."}
     */

    private String msgname;
    private Param param;
    private String requestid;

    public String getMsgname() {
        return msgname;
    }

    public void setMsgname(String msgname) {
        this.msgname = msgname;
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    /**
     * Its fields are public and have no accessors, and Param declares no serialVersionUID of its
     * own.
     */
    public static class Param implements Serializable {
        public String appid;
        public String license;
        public String rvsvrmode;
    }


}
