/*
 * Mutable holder for a message name (msgname), a request id and a single ParamBean payload;
 * getters and setters only, with no checks, so every field is null until set.
 */
package com.torralia.viewer.setting.ipc.gsonMode;

public class AddRuleParam {

    private String msgname;
    private String requestid;
    private ParamBean param;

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

    public ParamBean getParam() {
        return param;
    }

    public void setParam(ParamBean param) {
        this.param = param;
    }


}
