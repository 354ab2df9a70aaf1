/*
 * Mutable holder for a message name, a request id and a string param; each field is null until its
 * setter runs, and nothing checks or converts the values.
 */
package com.torralia.viewer.setting.ipc.gsonMode;

public class RspSupportRuleParam {

    private String msgname;
    private String requestid;
    private String param;

    public String getMsgname() {
        return msgname;
    }

    public void setMsgname(String msgname) {
        this.msgname = msgname;
    }

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

}
